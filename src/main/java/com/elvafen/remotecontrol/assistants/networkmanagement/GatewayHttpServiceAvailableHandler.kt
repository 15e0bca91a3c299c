/*
 * Reports the gateway HTTP service as available, ignoring the received string.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

internal class GatewayHttpServiceAvailableHandler(
    private val onResult: (Boolean) -> Any
) {
  fun invoke(it: String) = onResult(true)
}
