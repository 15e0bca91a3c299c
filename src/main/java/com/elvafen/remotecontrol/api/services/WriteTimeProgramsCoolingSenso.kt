/*
 * Builds a TLI week schedule from the held module and sends it through a Senso REST interface as
 * that module's cooling time program, returning the response without checking it.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.TimeProgramConverter
import com.elvafen.remotecontrol.api.model.ApiTliTimeprogramObject
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule
import retrofit2.Response

internal class WriteTimeProgramsCoolingSenso(
    private val module: FacilityModule
) {
    suspend operator fun invoke(restInterface: SensoSystemControlRestInterface): Response<Unit> {
        val schedule: ApiWeekSchedule<ApiTliTimeprogramObject> = TimeProgramConverter.toApiTliWeekSchedule(module)
        // The module id names the target of the schedule, and any failed status is left for the
        // caller to handle.
        return restInterface.setCoolingTimeProgram(
            module.id,
            schedule,
        )
    }
}
