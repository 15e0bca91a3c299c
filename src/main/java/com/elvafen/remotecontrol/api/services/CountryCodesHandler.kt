/*
 * Extracts the non-null country codes from an available-countries response and passes them to the
 * callback as a list.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiAvailableCountries

class CountryCodesHandler(val n: (List<String>) -> Unit) : (ApiAvailableCountries) -> Unit {

    fun handleCountries(response: ApiAvailableCountries) {
        // Null codes are filtered out before the map, so the !! cannot throw; a null country list
        // stays null here.
        val countries = response.availableCountries?.filter { it.countryCode != null }?.map { it.countryCode!! }
        // A missing country list becomes an empty list.
        n(countries ?: emptyList())
    }

    override fun invoke(response: ApiAvailableCountries) {
        handleCountries(response)
    }
}
