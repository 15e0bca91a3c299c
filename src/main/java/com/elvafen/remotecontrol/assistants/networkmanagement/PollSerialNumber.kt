/*
 * Polls the gateway every two seconds for its serial number; any received value runs onSuccess and
 * cancels this scope, which ends the loop.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import android.util.Log
import com.elvafen.remotecontrol.repository.GatewayRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.pollSerialNumber(
    timeoutMillis: Long,
    onSuccess: () -> Unit,
) {
    Log.d(GatewayConnectionManager.logTag, "polling for connected serial number started with timeout $timeoutMillis")

    // Exits only by cancellation; timeoutMillis is only logged here.
    while (true) {
        Log.d(GatewayConnectionManager.logTag, "try to verify serial number of gateway")
        delay(2000);
        GatewayRepository.getSerialNumber(WaitForConnectionSerialNumberReceived(onSuccess, this), WaitForConnectionDoNothing)
    }
}
