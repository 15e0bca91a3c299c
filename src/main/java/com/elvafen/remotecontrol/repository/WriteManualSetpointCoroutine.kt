/*
 * Sends a module's manual setpoint to the REST service through a callback wrapped by the
 * repository's module write handler, which is built with the current coroutine scope.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.writeManualSetpointCoroutine(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>) {
    // The lambda copies only manualSetpoint from the module onto the object the handler passes to
    // it.
    DefaultRepository.createModuleWriteHandler(this,module, callback, {it.manualSetpoint = module.manualSetpoint}).let { wrappedCallback ->
        HttpRestApiService.writeManualSetpoint(module, wrappedCallback)
    }
}
