package com.elvafen.remotecontrol.api.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Waits for the result of the pending HmIP installation.
 */
internal class DeleteHmipDeviceInstallationResult<T>(private val deferred: Deferred<T>) : suspend (CoroutineScope) -> T {
    override suspend fun invoke(scope: CoroutineScope): T {
        // Suspends until the deferred completes; cancelling the caller, including by timeout, ends
        // the wait.
        return deferred.await()
    }
}
