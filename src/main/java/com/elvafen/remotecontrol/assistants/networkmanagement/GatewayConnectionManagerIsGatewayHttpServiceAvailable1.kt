package com.elvafen.remotecontrol.assistants.networkmanagement

internal class GatewayConnectionManagerIsGatewayHttpServiceAvailable1(
    private val onResult: (Boolean) -> Any
) {
  /**
   * Any response string, even empty, counts as available. Its content is ignored.
   */
  fun invoke(it: String) = onResult(true)
}
