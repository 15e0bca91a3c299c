package com.elvafen.remotecontrol.api.converter

import com.elvafen.remotecontrol.api.model.ApiTimeProgramEntry
import com.elvafen.remotecontrol.api.model.ApiTimeProgramModeEntry
import com.elvafen.remotecontrol.api.model.ApiTimeProgramSettingEntry
import com.elvafen.remotecontrol.api.model.ApiTimeProgramTemperatureSetpointEntry
import com.elvafen.remotecontrol.api.model.ApiTliTimeprogramObject
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.TimePeriod

/**
 * Turns a module's time program into the week schedules the API takes; the reverse of what
 * MultiMaticConverter, SensoConverter and RoomInfoConverter read.
 */
object TimeProgramConverter {

    private const val END_OF_DAY = "24:00"

    /**
     * MultiMatic heating zones and ventilation: a period runs from a DAY entry to the NIGHT entry
     * at its end.
     */
    fun toTimeProgramSettingSchedule(module: FacilityModule): ApiWeekSchedule<ApiTimeProgramSettingEntry> =
        toWeekSchedule(module) { toSettingEntries(it, "DAY", "NIGHT") }

    /**
     * MultiMatic cooling zones: a period runs from an ON entry to the OFF entry at its end.
     */
    fun toCoolingSettingSchedule(module: FacilityModule): ApiWeekSchedule<ApiTimeProgramSettingEntry> =
        toWeekSchedule(module) { toSettingEntries(it, "ON", "OFF") }

    /**
     * MultiMatic circulation: ON and OFF entries.
     */
    fun toApiSettingWeekSchedule(module: FacilityModule): ApiWeekSchedule<ApiTimeProgramSettingEntry> =
        toWeekSchedule(module) { toSettingEntries(it, "ON", "OFF") }

    /**
     * MultiMatic hot water: ON and OFF modes.
     */
    fun toApiModeWeekSchedule(module: FacilityModule): ApiWeekSchedule<ApiTimeProgramModeEntry> =
        toWeekSchedule(module) { periods ->
            periods.flatMap { period ->
                listOfNotNull(
                    ApiTimeProgramModeEntry(period.startTime, "ON"),
                    period.endTime?.takeIf { it != END_OF_DAY }?.let { ApiTimeProgramModeEntry(it, "OFF") }
                )
            }
        }

    /**
     * Senso: each period as it is, with its start, end and setpoint.
     */
    fun toApiTliWeekSchedule(module: FacilityModule): ApiWeekSchedule<ApiTliTimeprogramObject> =
        toWeekSchedule(module) { periods ->
            periods.map { ApiTliTimeprogramObject(it.startTime, it.endTime, it.setpoint) }
        }

    fun toTliTimeprogramSchedule(module: FacilityModule): ApiWeekSchedule<ApiTliTimeprogramObject> =
        toApiTliWeekSchedule(module)

    /**
     * Rooms: each event's start time with its setpoint.
     */
    fun toTemperatureSetpointSchedule(module: FacilityModule): ApiWeekSchedule<ApiTimeProgramTemperatureSetpointEntry> =
        toWeekSchedule(module) { periods ->
            periods.map { ApiTimeProgramTemperatureSetpointEntry(it.startTime, it.setpoint) }
        }

    private fun toSettingEntries(periods: List<TimePeriod>, on: String, off: String): List<ApiTimeProgramSettingEntry> =
        periods.flatMap { period ->
            listOfNotNull(
                ApiTimeProgramSettingEntry(period.startTime, on),
                period.endTime?.takeIf { it != END_OF_DAY }?.let { ApiTimeProgramSettingEntry(it, off) }
            )
        }

    private fun <T : ApiTimeProgramEntry> toWeekSchedule(
        module: FacilityModule,
        convertDay: (List<TimePeriod>) -> List<T>
    ): ApiWeekSchedule<T> {
        val days = module.timeProgram?.dayTimePrograms
        fun day(name: String) = convertDay(days?.get(name).orEmpty())
        return ApiWeekSchedule(
            day("monday"),
            day("tuesday"),
            day("wednesday"),
            day("thursday"),
            day("friday"),
            day("saturday"),
            day("sunday")
        )
    }
}
