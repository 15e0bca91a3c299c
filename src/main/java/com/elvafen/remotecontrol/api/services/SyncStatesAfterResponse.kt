package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiSyncState

import retrofit2.Response

internal suspend fun syncStatesAfterResponse(
        response: Response<*>,
        handler: ((Any?) -> Any?)?,
        updateStates: suspend (Any, List<ApiSyncState>) -> Any?
) {
    // Nothing to do if the response carries no body.
    val apiResponse = response.body() as ApiResponse<*>? ?: return

    // resourceState wins over syncState; with neither, an empty list is recorded.
    val states = apiResponse.meta?.resourceState ?: apiResponse.meta?.syncState ?: emptyList()

    // Without a body, handler gets null; the states are recorded either way.
    apiResponse.body?.let { updateStates(it, states) } ?: handler?.invoke(null)

    // Record the sync states under the request path relative to the API base URL.
    response.raw().request.url.toUrl().toString()
            .removePrefix(HttpRestApiService.apiBaseUrl)
            .plus("/")
            .also { s: String -> SyncStateRepository.updateResourceStates(s, states) }
}
