package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiHvacErrorMessageResponse
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

/**
 * Returns the Retrofit response untouched: the caller checks the HTTP status and body, while
 * network failures surface as thrown exceptions.
 */
class RequestAvailableHvacMessagesRequest {

    /**
     * Executes a request to retrieve diagnosis state information from the provided
     * [FacilityRestInterface].
     *
     * @param restInterface The [FacilityRestInterface] instance responsible
     *                      for handling the network calls.
     * @return A [retrofit2.Response] containing an [ApiResponse] of [ApiHvacErrorMessageResponse].
     */
    suspend operator fun invoke(restInterface: FacilityRestInterface): Response<ApiResponse<ApiHvacErrorMessageResponse>> = restInterface.diagnosisState()

}
