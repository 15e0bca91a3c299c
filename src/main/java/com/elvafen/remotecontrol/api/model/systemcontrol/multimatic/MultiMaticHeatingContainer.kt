package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

import com.elvafen.remotecontrol.api.model.ApiTimeProgramSettingEntry
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule

/**
 * Operating mode details of a heating entity
 *
 */
data class MultiMaticHeatingContainer(
    /** Current configuration for this operating entity */
    val configuration: MultiMaticHeatingOperationMode?,

    /** Week schedule consisting of time program entries */
    val timeprogram: ApiWeekSchedule<ApiTimeProgramSettingEntry>?
)
