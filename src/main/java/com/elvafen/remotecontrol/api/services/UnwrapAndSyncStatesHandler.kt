package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.api.model.ApiSyncState

import kotlinx.coroutines.launch

import retrofit2.Response

internal class UnwrapAndSyncStatesHandler(
        private val handler: ((Any?) -> Any?)?,
        private val updateStates: suspend (Any, List<ApiSyncState>) -> Any?
) : Function1<Response<*>?, Any?> {
    /**
     * Processes the ApiResponse wrapped in the given Retrofit response asynchronously on the
     * polling background scope. Without a response, the handler is called with null.
     */
    override fun invoke(response: Response<*>?): Any? {
        // Returns the launched Job at once, not the handler's result; a null response calls
        // handler synchronously instead.
        return response?.let {
            PollingBackgroundManager.scope.launch { syncStatesAfterResponse(response, handler, updateStates) }
        } ?: handler?.invoke(null)
    }
}
