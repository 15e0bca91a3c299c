/*
 * Wraps an optional manual cooling period, the only field held here.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliConfiguration(
    val manual_cooling: ApiTliConfigurationManualCooling?
)
