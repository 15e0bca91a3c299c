/*
 * Lists the ways connecting the gateway to a network can fail: three timeouts, a communication
 * error, or an unknown cause.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.errors

enum class ConnectGwToNetworkError {
    TIMEOUT_GW_NOT_ONLINE_AT_BACKEND,
    TIMEOUT_GW_NOT_CONNECTED_TO_NETWORK,
    TIMEOUT_GW_NOT_CONNECTED_TO_BROKER,
    GW_COMMUNICATION_ERROR,
    UNKNOWN
}
