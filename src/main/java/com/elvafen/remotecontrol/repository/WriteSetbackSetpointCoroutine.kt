/*
 * Sends a module's setback set point to the backend through a handler built by
 * createModuleWriteHandler, whose update lambda puts the written value on the module it supplies.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import kotlinx.coroutines.CoroutineScope

suspend fun writeSetbackSetpointCoroutine(
    module: FacilityModule,
    handler: RequestCallback<Unit, WriteSystemControlError>,
    scope: CoroutineScope
) {
    // The value is read from the module that was sent, so the updated module holds exactly what
    // the request carried.
    val wrappedHandler =
        DefaultRepository.createModuleWriteHandler(scope, module, handler) { updatedModule ->
            // Copy the written setback set point to the updated module
            updatedModule.setbackSetPoint = module.setbackSetPoint
        }

    HttpRestApiService.writeSetbackSetpoint(module, wrappedHandler)
}
