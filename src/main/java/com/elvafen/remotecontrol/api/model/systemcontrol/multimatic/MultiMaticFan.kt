package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

import com.elvafen.remotecontrol.api.model.ApiTimeProgramSettingEntry
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule

/**
 * Operating mode details of a fan
 *
 */
data class MultiMaticFan(
    /** Configuration for this special operating entity */
    val configuration: MultiMaticFanConfiguration?,

    /** Week schedule consisting of time program entries */
    val timeprogram: ApiWeekSchedule<ApiTimeProgramSettingEntry>?
)
