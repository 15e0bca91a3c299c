/*
 * Same available and current fields as ApiEMDhwStrategyResponse, without basically_available or
 * chosen_strategy.
 */
package com.elvafen.remotecontrol.api.model

data class ApiEMHeatingBufferStrategyResponse(val available: List<ApiEMStrategyWithOffsets>?, val current: ApiEMStrategyWithOffset?)
