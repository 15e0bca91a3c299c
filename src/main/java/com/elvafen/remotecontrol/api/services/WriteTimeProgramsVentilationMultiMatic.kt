/*
 * Sends a module's time-program setting schedule, the same conversion the MultiMatic heating
 * writer uses, as the ventilation time program for the module's id.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.TimeProgramConverter
import com.elvafen.remotecontrol.api.services.retrofit.MultiMaticSystemControlRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule

suspend fun MultiMaticSystemControlRestInterface.writeVentilationTimeProgramMultiMatic(
    module: FacilityModule
) =
    setVentilationTimeprogram(
        module.id,
        TimeProgramConverter.toTimeProgramSettingSchedule(module)
    )
