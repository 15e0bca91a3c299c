package com.elvafen.remotecontrol.api.services

/**
 * Names of the HTTP header fields the API service sets or reads.
 */
object HttpHeaderFields {
    const val USER_AGENT = "User-Agent"

    /**
     * Set to "true" by the backend when it lost the socket connection to the facility's gateway.
     */
    const val X_SOCKET_ERROR = "X-Socket-Error"
}
