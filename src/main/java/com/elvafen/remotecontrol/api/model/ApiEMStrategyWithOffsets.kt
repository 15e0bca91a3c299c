/*
 * Pairs a nullable strategy string with an optional offset-definition object.
 */
package com.elvafen.remotecontrol.api.model

data class ApiEMStrategyWithOffsets(
    val strategy: String?,
    val offsetDefinition: ApiOffsetDefinition?,
)
