/*
 * Pairs a circulation configuration with a weekly time program of setting entries. Either part may
 * be null when it is absent.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

import com.elvafen.remotecontrol.api.model.ApiTimeProgramSettingEntry
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule

data class ApiMultiMaticCirculationContainer (
    val configuration : ApiMultiMaticCirculation?,
    val timeprogram : ApiWeekSchedule<ApiTimeProgramSettingEntry>?
)
