/*
 * Carries only a nullable weekly setpoint schedule, the same schedule type that ApiRoomInfo holds.
 */
package com.elvafen.remotecontrol.api.model

data class ApiRoomTimeprogramWeekScheduleResponse(
        val timeprogram: ApiWeekSchedule<ApiTimeProgramTemperatureSetpointEntry>?
)
