package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.HmipInstallationStatus


import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class DeleteHmipDeviceInstallationJob(private val callback: RequestCallback<Unit, WriteSystemControlError>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val deferred = HttpRestApiService.waitForHmipInstallationResult()
        // After 120000 ms (two minutes) withTimeoutOrNull returns null, so the when below
        // reports a timeout when no status arrived in time.
        val result = withTimeoutOrNull(120000L, DeleteHmipDeviceInstallationResult(deferred))

        when (result) {
            HmipInstallationStatus.DONE   -> callback.onSuccess(Unit)
            // FAILED passes UNKNOWN.
            HmipInstallationStatus.FAILED -> callback.onError(WriteSystemControlError.UNKNOWN)
            else                          -> callback.onError(WriteSystemControlError.TIMEOUT_REACHED)
        }
    }
}
