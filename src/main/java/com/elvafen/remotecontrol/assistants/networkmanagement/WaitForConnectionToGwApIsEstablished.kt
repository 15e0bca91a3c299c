package com.elvafen.remotecontrol.assistants.networkmanagement

import android.util.Log
import com.elvafen.remotecontrol.enums.GatewayType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/** Wait for GW AP to be established - if timeout occurs call onTimeout
 * @param[holder] - data holder with information about the gateway to connect to
 * @param[onTimeout] - called when timeout occurs to inform the UI about that
 * @param[onSuccess] - called when serial number has been received succesfully
 * */
internal suspend fun CoroutineScope.waitForConnectionToGwApIsEstablished(
    holder: NetworkConfigDataHolder,
    onTimeout: () -> Unit,
    onSuccess: () -> Unit,
) {
    try {
        delay(1000)
        // VR900: 3 * 60 * 1000 = 180000 ms (3 minutes); others get 15000 ms. The initial 1 s delay
        // falls outside this limit.
        val timeout = when (holder.gatewayType) {
            GatewayType.VR900 -> 3 * 60 * 1000L
            else -> 15 * 1000L
        }
        Log.d(GatewayConnectionManager.logTag, "polling for GW serial number started with timeout of $timeout ms")
        // Success cancels this scope with a plain CancellationException, which the catch below
        // does not match, so onTimeout is not called.
        withTimeout(timeout) {
            pollSerialNumber(timeout, onSuccess)
        }
    } catch (e: TimeoutCancellationException) {
        Log.d(GatewayConnectionManager.logTag, "poll for serial number: timeout reached")
        onTimeout()
    }
}
