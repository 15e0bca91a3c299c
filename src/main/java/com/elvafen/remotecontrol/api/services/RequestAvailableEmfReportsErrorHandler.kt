package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.api.model.ApiEmfCapableDevice
import com.elvafen.remotecontrol.api.model.ApiSyncState
import kotlinx.coroutines.launch

class RequestAvailableEmfReportsErrorHandler(
    private val onSuccess: suspend (devices: List<ApiEmfCapableDevice>, syncStates: List<ApiSyncState>) -> Unit
) : (HttpError?) -> Unit {

    /**
     * Processes an HTTP error and, if it reports that no device has reports enabled,
     * triggers the callback with an empty list of devices and synchronization states.
     */
    override fun invoke(error: HttpError?) {
        // Only this reason counts as an empty result; any other error, or a null error, is dropped
        // and the callback is never called.
        if (error?.reason == "NO_REPORT_ENABLED_DEVICES") {
            // invoke is not suspending, so the suspend callback has to be launched in the polling
            // scope.
            PollingBackgroundManager.scope.launch {
                onSuccess.invoke(emptyList(), emptyList())
            }
        }
    }

}
