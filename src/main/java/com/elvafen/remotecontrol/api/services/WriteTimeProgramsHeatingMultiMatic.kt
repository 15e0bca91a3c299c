/*
 * Converts a module into a time-program setting schedule and sends it as the heating time program
 * for that module's id over MultiMatic system control.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.TimeProgramConverter
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule

suspend fun MultiMaticSystemControlRestInterface.writeHeatingTimeProgramMultiMatic(
    module: FacilityModule
) =
    setHeatingTimeProgram(
        module.id,
        TimeProgramConverter.toTimeProgramSettingSchedule(module)
    )
