/*
 * Builds a TLI week schedule from the held module and writes it as the hot water time program
 * through a Senso REST interface, returning the response as is.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.TimeProgramConverter
import com.elvafen.remotecontrol.api.model.ApiTliTimeprogramObject
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule
import retrofit2.Response

internal class WriteTimeProgramsHotwaterSenso(
    private val module: FacilityModule
) {
    suspend operator fun invoke(restInterface: SensoSystemControlRestInterface): Response<Unit> {
        val schedule: ApiWeekSchedule<ApiTliTimeprogramObject> = TimeProgramConverter.toApiTliWeekSchedule(module)
        // Only the schedule is sent, with no module id, so the call does not name which module it
        // targets.
        return restInterface.setHotwaterTimeprogram(
            schedule,
        )
    }
}
