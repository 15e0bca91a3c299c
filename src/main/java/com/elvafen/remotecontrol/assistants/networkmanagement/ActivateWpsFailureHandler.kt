/*
 * Handles a failed WPS activation by reconnecting to the gateway, then retrying the WPS connection
 * with the same holder and callbacks.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError

internal class ActivateWpsFailureHandler(
    private val holder: NetworkConfigDataHolder,
    private val onError: (ConnectGwToNetworkError) -> Any,
    private val onSuccess: () -> Any
) {
  fun fallBackToWpsConnection() {
    val instance = GatewayConnectionManager
    // onError is passed to both the reconnect and the WPS retry, so either failure reaches the
    // same callback.
    instance.reconnectAndRetry(holder, {
      instance.connectGwUsingWps(holder, onSuccess, onError)
    }, onError)
  }
}
