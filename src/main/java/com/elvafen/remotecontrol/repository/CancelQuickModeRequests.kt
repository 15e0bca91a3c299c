/*
 * Sends quick-mode cancel requests, either one facility-wide request or one per module reference.
 * Every request reports through one shared CountingCallback, and once the minimum wait has passed,
 * that callback is told how many requests were sent.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * wait a minimum of 1.5 seconds before completing:
 */

internal suspend fun cancelQuickModeRequests(coroutineScope: CoroutineScope, callback: RequestCallback<Unit, WriteSystemControlError>, references: List<FacilityModuleReference>?, value: QuickModeValue) {
    val startTime = System.currentTimeMillis()
    val countingCallback = CountingCallback(callback)
    // The count is 1 for the facility-wide cancel, otherwise the list size, which is 0 for an
    // empty list.
    val send: Int = when {
        references == null -> {
            HttpRestApiService.cancelQuickMode(value, null, CancelQuickModeSuccessHandler(countingCallback, coroutineScope, value))
            1
        }
        else ->
            references.onEach { reference ->
                HttpRestApiService.cancelQuickMode(value, reference, CancelModuleReferenceHandler(countingCallback, coroutineScope, reference))
            }.count()
    }
    // For example, if sending took 400 ms, delta is 1100 and the coroutine sleeps 1100 ms. If it
    // took 1500 ms or more, there is no delay.
    val delta = (startTime + 1500L) - System.currentTimeMillis()
    if (delta > 0)
        delay(delta)
    // Called only after the wait, with the number of requests issued.
    countingCallback.complete(send)
}
