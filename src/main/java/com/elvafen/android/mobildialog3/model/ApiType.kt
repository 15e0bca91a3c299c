/*
 * Names the API targets an ApiTypeReference can pair with a URL.
 */
package com.elvafen.android.mobildialog3.model

enum class ApiType {
    LIVE,
    STAGING,
    DEV,
    RASPBERRY,
    APPIUM,
    CUSTOM;
}
