/*
 * Wraps the facility details request as a suspending function object. It takes a facility Retrofit
 * interface, awaits getFacilityDetails, and hands back the enveloped Response without inspecting
 * it.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiFacilityDetailsResponse
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private class HttpRestApiServiceRequestFacilityDetails2 :
    suspend (FacilityRestInterface) -> Response<ApiResponse<ApiFacilityDetailsResponse>> {
    override suspend fun invoke(facilityRestInterface: FacilityRestInterface) =
        facilityRestInterface.getFacilityDetails()
}
