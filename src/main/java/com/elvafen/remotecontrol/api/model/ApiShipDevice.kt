/*
 * Groups a device's identity strings, trust level and state in one record, and any field may be
 * null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiShipDevice(
    val ski: String?,
    val brand: String?,
    val type: String?,
    val model: String?,
    val instanceName: String?,
    val nodeId: String?,
    val trustLevel: Int?,
    val state: String?
)
