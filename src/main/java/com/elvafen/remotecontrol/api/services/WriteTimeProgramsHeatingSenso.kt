/*
 * Converts a module with the TLI schedule conversion and sends it as the heating time program for
 * that module's id over Senso system control.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.TimeProgramConverter
import com.elvafen.remotecontrol.api.services.retrofit.SensoSystemControlRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule

suspend fun SensoSystemControlRestInterface.writeHeatingTimeProgramSenso(
    module: FacilityModule
) =
    setHeatingTimeProgram(
        module.id,
        TimeProgramConverter.toTliTimeprogramSchedule(module)
    )
