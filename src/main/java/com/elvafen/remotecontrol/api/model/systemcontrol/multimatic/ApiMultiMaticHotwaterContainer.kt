/*
 * Pairs a hot water configuration with a weekly schedule of mode entries, while circulation's
 * schedule holds setting entries.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

import com.elvafen.remotecontrol.api.model.ApiTimeProgramModeEntry
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule

data class ApiMultiMaticHotwaterContainer (
    val configuration : ApiMultiMaticHotwater?,
    val timeprogram : ApiWeekSchedule<ApiTimeProgramModeEntry>?
)
