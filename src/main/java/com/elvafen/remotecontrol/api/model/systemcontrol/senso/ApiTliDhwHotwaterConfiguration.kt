/*
 * Both fields default to null, so an instance can be built with no arguments.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliDhwHotwaterConfiguration(
    val operation_mode: String? = null,
    val hotwater_temperature_setpoint: Float? = null
)
