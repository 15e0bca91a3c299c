/*
 * Describes one device by name, sgtin and type, plus nullable battery-low and out-of-reach flags.
 */
package com.elvafen.remotecontrol.api.model

data class ApiHmipDevice(
    val name: String?,
    val sgtin: String?,
    val deviceType: String?,
    val isBatteryLow: Boolean?,
    val isRadioOutOfReach: Boolean?
)
