/*
 * Decides what follows a reconnect check. An available result reports the stored error. Otherwise
 * the connection to the gateway access point is attempted again.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError

internal class ReconnectResultHandler(
    private val onError: (ConnectGwToNetworkError) -> Any,
    private val error: ConnectGwToNetworkError,
    private val holder: NetworkConfigDataHolder,
    private val onSuccess: () -> Any
) {
  fun onReconnectResult(isAvailable: Boolean) = if (isAvailable) {
    onError(error)
  } else {
    // A failure here always reports GW_COMMUNICATION_ERROR, not the stored error, and ignores the
    // error value the lambda receives.
    GatewayConnectionManager.connectToGatewayAp(holder, onSuccess, {
      onError(ConnectGwToNetworkError.GW_COMMUNICATION_ERROR)
    })
  }
}
