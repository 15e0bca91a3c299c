/*
 * Groups the optional DHW and heating-buffer strategy responses; either one may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiEMStrategiesResponse(
    val dhw: ApiEMDhwStrategyResponse?,
    val heating_buffer: ApiEMHeatingBufferStrategyResponse?,
)
