package com.elvafen.remotecontrol.assistants.networkmanagement

import android.util.Log
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError
import com.elvafen.remotecontrol.enums.GatewayType
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/** Poll backend until gateway is online - if timeout occurs call onTimeout
 * @param[holder] - data holder with information about the gateway to connect to
 * @param[onTimeout] - called when timeout occurs to inform the UI about that
 * @param[onOnline] - called when gateway has been detected in running state at backend
 * */
internal suspend fun startPollingForGatewayOnlineAtBackend(
    holder: NetworkConfigDataHolder, onTimeout: (ConnectGwToNetworkError) -> Unit,
    onOnline: () -> Unit
) {
    try {
        // VR900 gateways get 600000 ms (10 minutes); all others get 60000 ms (1 minute).
        val timeout = when (holder.gatewayType) {
            GatewayType.VR900 -> 600000L
            else -> 60000L
        }
        // Cancellation reaches waitForBackendOnline at its delay. onOnline runs inside this block,
        // so it also counts against the timeout.
        withTimeout(timeout) {
            waitForBackendOnline(holder, onOnline)
        }
    } catch (e: TimeoutCancellationException) {
        Log.d(GatewayConnectionManager.logTag, "poll gateway status at backend: timeout reached")
        onTimeout(ConnectGwToNetworkError.TIMEOUT_GW_NOT_ONLINE_AT_BACKEND)
    }
}
