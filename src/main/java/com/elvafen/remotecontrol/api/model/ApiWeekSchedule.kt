/*
 * Week schedule holding one nullable list of time-program entries for each weekday from Monday to
 * Sunday.
 */
package com.elvafen.remotecontrol.api.model

/**
 * All seven days share one entry type, and a null day stays distinct from an empty list.
 */
data class ApiWeekSchedule<TimeProgramType: ApiTimeProgramEntry> (

    val monday: List<TimeProgramType>?,
    val tuesday: List<TimeProgramType>?,
    val wednesday: List<TimeProgramType>?,
    val thursday: List<TimeProgramType>?,
    val friday: List<TimeProgramType>?,
    val saturday: List<TimeProgramType>?,
    val sunday: List<TimeProgramType>?
)
