/*
 * Pairs the current quick mode string with optional away settings.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliDhwConfiguration(
    val current_quickmode: String?,
    val away: ApiTliConfigurationAway?
)
