/*
 * Groups a circulation configuration with a weekly schedule of time program entries, and either
 * may be null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

import com.elvafen.remotecontrol.api.model.ApiTliTimeprogramObject
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule

data class ApiTliDhwCirculation(
    val configuration: ApiTliDhwCirculationConfiguration?,
    val timeprogram: ApiWeekSchedule<ApiTliTimeprogramObject>?
)
