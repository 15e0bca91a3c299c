/*
 * One time-program entry pairing a nullable start time with a nullable temperature setpoint.
 */
package com.elvafen.remotecontrol.api.model

data class ApiTimeProgramTemperatureSetpointEntry(

    val startTime: String?,

    val temperatureSetpoint: Float?
): ApiTimeProgramEntry()
