/*
 * Holds a hot water mode and setpoint, and both default to null, so callers can leave either one
 * out.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class ApiMultiMaticHotwater (
    val operation_mode : String? = null,
    val temperature_setpoint : Float? = null
)
