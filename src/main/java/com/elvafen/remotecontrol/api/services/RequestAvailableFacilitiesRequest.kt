package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiFacilityArray
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

class RequestAvailableFacilitiesRequest {

    /**
     * Executes a REST request to retrieve available facilities using the provided
     * [GeneralRestInterface].
     *
     * This function wraps the network request to fetch facility data and allows
     * the result to be handled as a [retrofit2.Response] object.
     *
     * @param restInterface The [GeneralRestInterface] instance that defines the network
     *                      calls for facility retrieval.
     * @return A [retrofit2.Response] containing an [ApiResponse] of [ApiFacilityArray],
     *         with the success or failure of the request accessible via the response status.
     */
    suspend operator fun invoke(restInterface: GeneralRestInterface): Response<ApiResponse<ApiFacilityArray>> {
        // Returns the raw Retrofit response, so HTTP error statuses are not thrown here and the
        // caller has to check them; network failures still surface as exceptions.
        return restInterface.getFacilities()
    }

}
