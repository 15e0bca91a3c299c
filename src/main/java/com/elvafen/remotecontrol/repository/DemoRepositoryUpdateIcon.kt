/*
 * Saves a facility module, then reports success to an optional callback.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.api.services.RequestCallback

suspend fun DemoRepository.updateIcon(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>?) {
    facilityModuleDao.save(module)
    // Reached only after save returns; a null callback skips it.
    callback?.onSuccess(Unit)
}
