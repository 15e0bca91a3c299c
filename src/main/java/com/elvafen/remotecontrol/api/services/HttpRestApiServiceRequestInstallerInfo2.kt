/*
 * Wraps the installer info request as a suspending function object. It awaits getInstallerInfo on
 * the given interface and returns its enveloped Response unchanged.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiInstallerInfoResponse
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private class HttpRestApiServiceRequestInstallerInfo2 :
    suspend (FacilityRestInterface) -> Response<ApiResponse<ApiInstallerInfoResponse>> {
    override suspend fun invoke(facilityRestInterface: FacilityRestInterface) =
        facilityRestInterface.getInstallerInfo()
}
