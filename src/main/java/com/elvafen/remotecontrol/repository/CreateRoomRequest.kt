/*
 * Sends a create-room request for the device and module, passing the callback and the repository's
 * default HTTP error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice

suspend fun createRoomRequest(device: HmipDevice, module: FacilityModule, callback: () -> Any) {
    HttpRestApiService.requestCreateRoom(device, module, callback, DefaultRepository.createDefaultHttpErrorHandler())
}
