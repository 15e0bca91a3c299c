/*
 * Immutable value holding one nullable countryCode string, an element of ApiAvailableCountries.
 */
package com.elvafen.remotecontrol.api.model

data class ApiAvailableCountry(
    val countryCode: String?
)
