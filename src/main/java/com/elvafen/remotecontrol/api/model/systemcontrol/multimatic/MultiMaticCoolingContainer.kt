/*
 * Holds a zone's cooling mode settings together with a weekly time program of setting entries;
 * either may be null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

import com.elvafen.remotecontrol.api.model.ApiTimeProgramSettingEntry
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule

data class MultiMaticCoolingContainer(
    val configuration: MultiMaticCoolingOperationMode?,
    val timeprogram: ApiWeekSchedule<ApiTimeProgramSettingEntry>?
)
