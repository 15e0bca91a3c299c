/*
 * Wraps the installation status request as a suspending function object. It awaits
 * getInstallationStatus and returns the Response, whose ApiHmipDeviceProcessTokenResponse payload
 * is the input type the onStatus/onEmpty mapper takes.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiHmipDeviceProcessTokenResponse
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private class HttpRestApiServiceRequestHmipInstallationStatus3 :
    suspend (FacilityRestInterface) -> Response<ApiResponse<ApiHmipDeviceProcessTokenResponse>> {
    override suspend fun invoke(facilityRestInterface: FacilityRestInterface) =
        facilityRestInterface.getInstallationStatus()
}
