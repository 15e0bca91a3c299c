/*
 * Turns a timeout while connecting to the gateway's access point into a TIMEOUT_REACHED error
 * callback.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectToGwApError

internal class GatewayApConnectionTimeoutHandler(
    private val onError: (ConnectToGwApError) -> Any
) {
  fun invoke() = onError.invoke(ConnectToGwApError.TIMEOUT_REACHED)
}
