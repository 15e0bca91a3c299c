/*
 * Fetches the complete system control state for MultiMatic systems, returning the raw Retrofit
 * response; the Senso variant has the same name on another receiver.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticSystemcontrolResponse
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import retrofit2.Response

internal suspend fun MultiMaticSystemControlRestInterface.requestCompleteSystemControl(): Response<ApiResponse<ApiMultiMaticSystemcontrolResponse>> {
    return getCompleteSystemcontrol()
}
