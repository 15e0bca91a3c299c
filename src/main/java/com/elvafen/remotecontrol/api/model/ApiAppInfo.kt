/*
 * Immutable value with version, name, mobileOS and languageCode, each nullable.
 */
package com.elvafen.remotecontrol.api.model

data class ApiAppInfo(
    val version: String?,
    val name: String?,
    val mobileOS: String?,
    val languageCode: String?
)
