/*
 * Wraps a nullable list of ApiAvailableCountry entries; null differs from empty.
 */
package com.elvafen.remotecontrol.api.model

data class ApiAvailableCountries(
    val availableCountries: List<ApiAvailableCountry>?
)
