package com.elvafen.remotecontrol.assistants.networkmanagement

internal class GatewayConnectionManagerIsGatewayHttpServiceAvailable2(
    private val onResult: (Boolean) -> Any
) {
  /**
   * Takes no response, so availability is always reported as false.
   */
  fun invoke() = onResult(false)
}
