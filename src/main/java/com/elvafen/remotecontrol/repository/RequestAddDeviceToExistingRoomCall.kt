/*
 * Asks HttpRestApiService to add a device to an existing room module and calls onSuccess when that
 * succeeds.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import kotlinx.coroutines.CoroutineScope

class RequestAddDeviceToExistingRoomCall(
    private val device: HmipDevice,
    private val module: FacilityModule,
    private val onSuccess: () -> Any?
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // There is no failure callback, so errors go only to the default HTTP error handler, which
        // is built with no arguments.
        HttpRestApiService.requestAddDeviceToRoom(
            device,
            module,
            onSuccess,
            DefaultRepository.createDefaultHttpErrorHandler()
        )
    }
}
