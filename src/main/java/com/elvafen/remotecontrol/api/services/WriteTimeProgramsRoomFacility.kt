/*
 * Writes a module's temperature setpoint schedule as a room time program, using the module id
 * converted to an integer as the room identifier.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.TimeProgramConverter
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule

suspend fun FacilityRestInterface.writeRoomTimeProgram(
    module: FacilityModule
) =
    setRoomTimeProgram(
        module.id.toInt(),
        TimeProgramConverter.toTemperatureSetpointSchedule(module)
    )
