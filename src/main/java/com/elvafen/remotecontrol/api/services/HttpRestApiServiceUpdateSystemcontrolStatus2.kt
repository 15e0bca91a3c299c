/*
 * Fetches the system control status through SensoSystemControlRestInterface. The class has no
 * state, so any instance gives the same request, and the Response wraps an ApiResponse envelope
 * around ApiSystemcontrolStatus.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiSystemcontrolStatus
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import retrofit2.Response

private class HttpRestApiServiceUpdateSystemcontrolStatus2: suspend (SensoSystemControlRestInterface) -> Response<ApiResponse<ApiSystemcontrolStatus>> {
        override suspend fun invoke(api: SensoSystemControlRestInterface): Response<ApiResponse<ApiSystemcontrolStatus>> = api.getSystemcontrolStatus()
}
