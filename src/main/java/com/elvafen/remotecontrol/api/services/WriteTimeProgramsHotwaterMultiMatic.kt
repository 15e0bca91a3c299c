/*
 * Converts the held module into a week schedule of mode entries and writes it as the hot water
 * time program through a MultiMatic REST interface, returning the unchecked response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.TimeProgramConverter
import com.elvafen.remotecontrol.api.model.ApiTimeProgramModeEntry
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule
import retrofit2.Response

internal class WriteTimeProgramsHotwaterMultiMatic(
    private val module: FacilityModule
) {
    suspend operator fun invoke(restInterface: MultiMaticSystemControlRestInterface): Response<Unit> {
        // Hot water takes mode entries where MultiMatic circulation takes setting entries, and the
        // declared type ties this converter to what the endpoint accepts.
        val schedule: ApiWeekSchedule<ApiTimeProgramModeEntry> = TimeProgramConverter.toApiModeWeekSchedule(module)
        return restInterface.setHotwaterTimeprogram(
            module.id,
            schedule,
        )
    }
}
