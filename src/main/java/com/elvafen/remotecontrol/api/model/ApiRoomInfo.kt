/*
 * Groups a room's configuration, its weekly temperature-setpoint schedule and its index, any of
 * which may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiRoomInfo(
        val configuration: ApiRoomConfiguration?,
        val timeprogram: ApiWeekSchedule<ApiTimeProgramTemperatureSetpointEntry>?,
        val roomIndex: Int?
)
