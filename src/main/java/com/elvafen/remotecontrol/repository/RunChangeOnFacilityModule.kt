/*
 * Simulates a module write in the same way as for a facility: pending, stored after a second,
 * success reported, then synced after another second.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.delay

internal suspend fun DemoRepository.runChangeOnFacilityModule(
    module: FacilityModule,
    requestCallback: RequestCallback<Unit, WriteSystemControlError>?,
) {
    // temporarily change the state
    module.syncState = SyncState.PENDING
    delay(1000)
    facilityModuleDao.update(module)
    // A null callback skips the report, but the timing and the sync steps still run.
    requestCallback?.onSuccess(Unit)

    // change back to synced
    delay(1000)
    // The row is found by type and id together, the same pair used to match references.
    facilityModuleDao.setSyncState(module.type, module.id, SyncState.SYNCED)
}
