/*
 * Pairs optional start and end datetime strings with a nullable temperature setpoint.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliConfigurationAway(
    val start_datetime: String?,
    val end_datetime: String?,
    val temperature_setpoint: Float?
)
