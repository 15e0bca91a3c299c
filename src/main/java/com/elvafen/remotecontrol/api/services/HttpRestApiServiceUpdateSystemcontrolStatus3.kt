/*
 * Fetches the system control status through MultiMaticSystemControlRestInterface. The result type
 * matches the Senso variant's, so callers can handle the
 * Response<ApiResponse<ApiSystemcontrolStatus>> from either interface the same way.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiSystemcontrolStatus
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import retrofit2.Response

private class HttpRestApiServiceUpdateSystemcontrolStatus3: suspend (MultiMaticSystemControlRestInterface) -> Response<ApiResponse<ApiSystemcontrolStatus>> {
        override suspend fun invoke(api: MultiMaticSystemControlRestInterface): Response<ApiResponse<ApiSystemcontrolStatus>> = api.getSystemcontrolStatus()
}
