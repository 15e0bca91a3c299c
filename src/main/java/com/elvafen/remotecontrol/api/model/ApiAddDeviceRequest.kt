/*
 * Immutable value holding a single required, non-null sgtin string.
 */
package com.elvafen.remotecontrol.api.model

data class ApiAddDeviceRequest(
    val sgtin: String
)
