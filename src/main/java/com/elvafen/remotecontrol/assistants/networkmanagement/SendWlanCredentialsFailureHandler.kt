/*
 * When sending WLAN credentials to the gateway fails, logs a warning, reconnects, and resends the
 * same ssid and password with the original holder and callbacks.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import android.util.Log
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError

internal class SendWlanCredentialsFailureHandler(
    private val holder: NetworkConfigDataHolder,
    private val onError: (ConnectGwToNetworkError) -> Any,
    private val ssid: String,
    private val password: String,
    private val onSuccess: () -> Any
) {
  fun onWlanCredentialsFailed() {
    val instance = GatewayConnectionManager
    Log.w(GatewayConnectionManager.logTag, "send WLAN credentials to gateway was not successful.")
    // onError is passed to both the reconnect and the resend, so either failure reaches the
    // caller's error callback.
    instance.reconnectAndRetry(holder, {
      instance.connectGwToNetwork(
          networkConfig = holder,
          ssid = ssid,
          passphrase = password,
          successHandler = onSuccess,
          errorHandler = onError)
    }, onError)
  }
}
