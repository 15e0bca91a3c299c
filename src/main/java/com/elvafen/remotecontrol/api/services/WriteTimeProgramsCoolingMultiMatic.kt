/*
 * Converts a module into a cooling setting schedule and sends it as the cooling time program for
 * that module's id over MultiMatic system control.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.TimeProgramConverter
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule

suspend fun MultiMaticSystemControlRestInterface.writeCoolingTimeProgramMultiMatic(
    module: FacilityModule
) =
    setCoolingTimeProgram(
        module.id,
        TimeProgramConverter.toCoolingSettingSchedule(module)
    )
