/*
 * Groups five nullable fields for a device: four strings and the Boolean spine_enabled flag.
 */
package com.elvafen.remotecontrol.api.model

data class ApiOwnShipDevice(
    val ski: String?,
    val brand: String?,
    val type: String?,
    val model: String?,
    val spine_enabled: Boolean?,
)
