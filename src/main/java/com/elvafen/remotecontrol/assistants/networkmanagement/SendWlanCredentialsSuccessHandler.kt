/*
 * After the WLAN credentials reach the gateway, starts polling to confirm the gateway came online,
 * choosing the check by gateway type.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError
import com.elvafen.remotecontrol.enums.GatewayType

internal class SendWlanCredentialsSuccessHandler(
    private val holder: NetworkConfigDataHolder,
    private val onSuccess: () -> Any,
    private val onError: (ConnectGwToNetworkError) -> Any
) {
  fun onWlanCredentialsSent() {
    val instance = GatewayConnectionManager
    // A VR900 gateway first unregisters the scan receiver and is then polled for being online at
    // the backend. Every other type is polled for its connection status.
    if (GatewayType.VR900 == holder.gatewayType) {
      instance.unregisterScanReceiver()
      instance.startPollingForGatewayOnlineAtBackend(holder, onSuccess, onError)
    } else {
      instance.startPollingForGatewayConnectionStatus(holder, onSuccess, onError)
    }
  }
}
