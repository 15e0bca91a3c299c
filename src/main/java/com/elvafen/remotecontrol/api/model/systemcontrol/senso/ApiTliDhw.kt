package com.elvafen.remotecontrol.api.model.systemcontrol.senso

/**
 * The hot-water section of a Senso system control: hot water, circulation and their shared
 * configuration, each optional.
 */
data class ApiTliDhw(
    val hotwater: ApiTliDhwHotwater?,
    val circulation: ApiTliDhwCirculation?,
    val configuration: ApiTliDhwConfiguration?
)
