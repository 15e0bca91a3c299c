/*
 * Sends a module's day setpoint to the REST service through a callback wrapped by the repository's
 * module write handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.writeDaySetpointCoroutine(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>) {
    // The lambda copies only daySetPoint from the module onto the object the handler passes to it.
    DefaultRepository.createModuleWriteHandler(this, module, callback, {it.daySetPoint = module.daySetPoint}).let { wrappedCallback ->
        HttpRestApiService.writeDaySetpoint(module, wrappedCallback)
    }
}
