/*
 * Names analytics events the app can report, holding one constant.
 */
package com.elvafen.remotecontrol.enums

enum class AnalyticsEvent { CANNOT_OPEN_TERMS_AND_CONDITIONS }
