/*
 * Reacts to a successful WPS activation by asking the gateway to close its access point, with the
 * outcome reported through the given callbacks.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ActivateWpsSuccessHandler(
    private val holder: NetworkConfigDataHolder,
    private val onSuccess: () -> Any,
    private val onError: (ConnectGwToNetworkError) -> Any
) {
  /**
   * Launches on a new scope with the Default dispatcher, so the method returns the Job at once and
   * the request runs off the caller's thread.
   */
  fun invoke() = CoroutineScope(Dispatchers.Default).launch {
    GatewayConnectionManager.requestCloseAccessPoint(holder, onSuccess, onError)
  }
}
