/*
 * Heating settings shaped like cooling's but with a setback setpoint; every field defaults to
 * null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliZonesIDHeatingConfiguration(
    val operation_mode: String? = null,
    val setback_temperature_setpoint: Float? = null,
    val manual_mode_temperature_setpoint: Float? = null
)
