/*
 * Nullable available and current strategies with offsets, plus nullable basically_available and
 * chosen_strategy as plain ApiEMStrategy values.
 */
package com.elvafen.remotecontrol.api.model

data class ApiEMDhwStrategyResponse(
    val available: List<ApiEMStrategyWithOffsets>?,
    val current: ApiEMStrategyWithOffset?,
    val basically_available: List<ApiEMStrategy>?,
    val chosen_strategy: ApiEMStrategy?
)
