/*
 * Reports the gateway HTTP service as unavailable by passing false.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

internal class GatewayHttpServiceUnavailableHandler(
    private val onResult: (Boolean) -> Any
) {
  fun invoke() = onResult(false)
}
