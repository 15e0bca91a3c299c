/*
 * Fetches the available country codes through the general REST interface and returns the raw
 * Retrofit response, so callers check status and body.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiAvailableCountries
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

suspend fun countryCodesRequest(gri: GeneralRestInterface): Response<ApiResponse<ApiAvailableCountries>> {
    return gri.getCountryCodes()
}
