/*
 * Fetches transient photovoltaic metering info through the facility REST interface and returns the
 * wrapped Retrofit response unchanged, so the caller checks and unwraps it.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiSpineTransientPvMeteringInfoResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private suspend fun requestSpineReportData(facilityInterface: FacilityRestInterface): Response<ApiResponse<ApiSpineTransientPvMeteringInfoResponse>> {
    return facilityInterface.getPhotovoltaics()
}
