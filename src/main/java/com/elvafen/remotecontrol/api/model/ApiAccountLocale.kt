/*
 * Language and country codes of an account, both nullable strings.
 */
package com.elvafen.remotecontrol.api.model

data class ApiAccountLocale(
    val languageCode: String?,
    val countryCode: String?
)
