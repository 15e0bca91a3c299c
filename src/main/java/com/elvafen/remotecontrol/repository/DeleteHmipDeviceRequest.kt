/*
 * Sends a request to delete an HmIP device from a module, passing the callback through to it. The
 * function then suspends in waitForHmipInstallationResult.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.api.services.RequestCallback

suspend fun DefaultRepository.deleteHmipDeviceRequest(module: FacilityModule, device: HmipDevice, callback: RequestCallback<Unit, WriteSystemControlError>) {
    HttpRestApiService.deleteHmipDevice(module, device, callback)
    // Runs only after the delete request has been issued.
    HttpRestApiService.waitForHmipInstallationResult()
}
