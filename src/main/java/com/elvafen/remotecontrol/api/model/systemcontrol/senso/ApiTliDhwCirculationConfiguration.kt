/*
 * Carries the circulation operation mode as a nullable, unparsed string.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliDhwCirculationConfiguration(
    val operation_mode: String?
)
