/*
 * Combines a hot water configuration with a weekly schedule of time program entries, and either
 * may be null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

import com.elvafen.remotecontrol.api.model.ApiTliTimeprogramObject
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule

data class ApiTliDhwHotwater(
    val configuration: ApiTliDhwHotwaterConfiguration?,
    val timeprogram: ApiWeekSchedule<ApiTliTimeprogramObject>?
)
