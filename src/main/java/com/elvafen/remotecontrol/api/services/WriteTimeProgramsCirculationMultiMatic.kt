/*
 * Converts the held module's time program into a week schedule of setting entries and writes it as
 * the circulation time program through a MultiMatic REST interface, returning the response without
 * checking it.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.TimeProgramConverter
import com.elvafen.remotecontrol.api.model.ApiTimeProgramSettingEntry
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule
import retrofit2.Response

internal class WriteTimeProgramsCirculationMultiMatic(
    private val module: FacilityModule
) {
    /**
     * The interface comes in on each call while the module is fixed at construction, so one
     * instance can write the same program through different interfaces.
     */
    suspend operator fun invoke(restInterface: MultiMaticSystemControlRestInterface): Response<Unit> {
        val schedule: ApiWeekSchedule<ApiTimeProgramSettingEntry> = TimeProgramConverter.toApiSettingWeekSchedule(module)
        return restInterface.setCirculationTimeprogram(
            module.id,
            schedule,
        )
    }
}
