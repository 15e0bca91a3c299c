/*
 * Pairs heating configuration with a weekly time program of the same type cooling uses; neither
 * may be null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

import com.elvafen.remotecontrol.api.model.ApiTliTimeprogramObject
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule

data class ApiTliZonesIDHeatingContainer(
    val configuration: ApiTliZonesIDHeatingConfiguration,
    val timeprogram: ApiWeekSchedule<ApiTliTimeprogramObject>
)
