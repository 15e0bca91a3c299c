/*
 * Cooling settings where every field defaults to null, so callers may set any subset.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliZonesIDCoolingConfiguration(
    val operation_mode: String? = null,
    val cooling_temperature_setpoint: Float? = null,
    val manual_mode_cooling_temperature_setpoint: Float? = null
)
