/*
 * Pairs a nullable strategy string with a nullable integer offset.
 */
package com.elvafen.remotecontrol.api.model

data class ApiEMStrategyWithOffset(
    val strategy: String?,
    val offset: Int?,
)
