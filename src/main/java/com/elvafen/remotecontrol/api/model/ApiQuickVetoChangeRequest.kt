/*
 * Holds a non-null Int duration and Float temperature setpoint, and both must be supplied.
 */
package com.elvafen.remotecontrol.api.model

data class ApiQuickVetoChangeRequest(
    val duration: Int,
    val temperatureSetpoint: Float
)
