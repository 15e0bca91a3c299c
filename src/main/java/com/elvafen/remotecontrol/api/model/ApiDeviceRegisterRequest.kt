/*
 * Holds one required sgtin string, the same shape as ApiAddDeviceRequest.
 */
package com.elvafen.remotecontrol.api.model

data class ApiDeviceRegisterRequest(
    val sgtin: String
)
