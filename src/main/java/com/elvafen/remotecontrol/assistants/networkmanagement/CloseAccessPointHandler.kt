/*
 * Wraps the access-point closing step as a no-argument function: invoking it starts backend
 * polling for the gateway going online, passing the holder and both callbacks through unchanged.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError

internal class CloseAccessPointHandler(
    private val holder: NetworkConfigDataHolder,
    private val onSuccess: () -> Any,
    private val onFailure: (ConnectGwToNetworkError) -> Any
) : () -> Unit {
    fun closeAccessPoint() {
        GatewayConnectionManager.startPollingForGatewayOnlineAtBackend(
            holder,
            onSuccess,
            onFailure
        )
    }

    override fun invoke() = closeAccessPoint()
}
