/*
 * Carries a quick-veto temperature setpoint and expiry text, either possibly null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliZonesIDConfigurationQuickVeto(
    val temperature_setpoint: Float?,
    val expires_at: String?
)
