/*
 * Holds one Float setpoint, the only field in these models that cannot be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiTemperatureSetpointChangeRequest(
    val temperatureSetpoint: Float
)
