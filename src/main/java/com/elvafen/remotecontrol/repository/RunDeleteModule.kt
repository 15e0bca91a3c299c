/*
 * Simulates deleting a module: the row is removed at once and success follows a second later.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.delay

internal suspend fun DemoRepository.runDeleteModule(
    module: FacilityModule,
    requestCallback: RequestCallback<Unit, WriteSystemControlError>,
) {
    facilityModuleDao.delete(module)
    // The delay comes after the delete, so the module is already gone while the caller still waits
    // for success.
    delay(1000)
    requestCallback.onSuccess(Unit)
}
