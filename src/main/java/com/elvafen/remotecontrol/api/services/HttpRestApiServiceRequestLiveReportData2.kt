/*
 * Wraps the live report request as a suspending function object. It awaits getLiveReports on the
 * given interface and returns its enveloped device array Response unchanged.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiLiveReportDeviceArray
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private class HttpRestApiServiceRequestLiveReportData2 :
    suspend (FacilityRestInterface) -> Response<ApiResponse<ApiLiveReportDeviceArray>> {
    override suspend fun invoke(facilityRestInterface: FacilityRestInterface) =
        facilityRestInterface.getLiveReports()
}
