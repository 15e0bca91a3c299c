/*
 * sends the module's icon to the service with a handler from createModuleWriteHandler, which is
 * also given a step that saves the icon id locally through updateIconModuleWrite; handler may be
 * null
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.updateIconWrite (
    module: FacilityModule,
    handler: RequestCallback<Unit, WriteSystemControlError>?)
{
    // the lambda handed to wrapModuleWriteHandler() stores the module's icon id
    HttpRestApiService.writeModuleIcon (module, DefaultRepository.createModuleWriteHandler (this, module, handler) { module -> updateIconModuleWrite (module)})
}
