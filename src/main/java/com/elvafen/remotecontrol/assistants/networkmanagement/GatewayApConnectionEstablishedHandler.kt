/*
 * Once the server request check succeeds, verifies the gateway serial number on a background
 * coroutine and then stops background polling, forwarding the verification result to the given
 * callbacks.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectToGwApError
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GatewayApConnectionEstablishedHandler(
    private val holder: NetworkConfigDataHolder,
    private val onSuccess: () -> Any,
    private val onError: (ConnectToGwApError) -> Any
) {
  fun onServerRequestCheckSucceeded() = CoroutineScope(Dispatchers.Default).launch {
    with(GatewayConnectionManager) {
      verifyGatewaySerialNumber(holder, onSuccess, onError)
      // Runs only after verifyGatewaySerialNumber returns, so polling continues for the duration
      // of that call.
      PollingBackgroundManager.stopPolling()
    }
  }
}
