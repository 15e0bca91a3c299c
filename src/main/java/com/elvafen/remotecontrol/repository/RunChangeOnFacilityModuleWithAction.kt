/*
 * Works like the module write above, but a caller-supplied action runs in place of a success
 * callback.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.FacilityModule
import kotlinx.coroutines.delay

internal suspend fun DemoRepository.runChangeOnFacilityModuleWithAction(
    module: FacilityModule,
    action: () -> Any,
) {
    // temporarily change the state
    module.syncState = SyncState.PENDING
    delay(1000)
    facilityModuleDao.update(module)
    // The action runs after the pending module has been stored, and its return value is ignored.
    action()

    // change back to synced
    delay(1000)
    facilityModuleDao.setSyncState(module.type, module.id, SyncState.SYNCED)
}
