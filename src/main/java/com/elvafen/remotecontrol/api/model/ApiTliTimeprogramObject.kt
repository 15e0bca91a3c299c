/*
 * Time-program entry bounded by start and end times, with a setpoint that defaults to null when
 * omitted.
 */
package com.elvafen.remotecontrol.api.model

data class ApiTliTimeprogramObject (
    val start_time: String?,
    val end_time: String?,
    val setpoint: Float? = null
): ApiTimeProgramEntry()
