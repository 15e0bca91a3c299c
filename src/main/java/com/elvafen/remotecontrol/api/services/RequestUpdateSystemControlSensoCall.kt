/*
 * Fetches the complete system control state for Senso systems as a TLI response, returning the raw
 * Retrofit response unchecked.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliResponse
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import retrofit2.Response

internal suspend fun SensoSystemControlRestInterface.requestCompleteSystemControl(): Response<ApiResponse<ApiTliResponse>> {
    return getCompleteSystemcontrol()
}
