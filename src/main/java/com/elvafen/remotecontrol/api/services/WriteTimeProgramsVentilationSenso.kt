/*
 * Sends a module's TLI-converted schedule as the Senso ventilation time program; unlike the other
 * writers, it passes no module id, only the schedule.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.TimeProgramConverter
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule

suspend fun SensoSystemControlRestInterface.writeVentilationTimeProgramSenso(
    module: FacilityModule
) =
    setVentilationTimeprogram(
        TimeProgramConverter.toTliTimeprogramSchedule(module)
    )
