/*
 * Pairs a quick-veto setpoint with a duration rather than an expiry; both nullable.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliZonesIDConfigurationQuickVetoPUT(
    val temperature_setpoint: Float?,
    val duration: Float?
)
