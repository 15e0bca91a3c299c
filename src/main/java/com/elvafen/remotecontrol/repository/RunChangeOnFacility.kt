/*
 * Simulates a facility write: the facility is marked pending, stored after a second and reported
 * as a success. After one more second its state is set to synced.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.delay

internal suspend fun DemoRepository.runChangeOnFacility(
    facility: Facility,
    requestCallback: RequestCallback<Unit, WriteSystemControlError>?,
) {
    // temporarily change the state
    facility.syncState = SyncState.PENDING
    delay(1000)
    facilityDao.update(facility)
    // Success is reported while the stored row still reads pending.
    requestCallback?.onSuccess(Unit)

    // change back to synced
    delay(1000)
    // This changes only the sync state, found by serial number, and leaves the other fields as
    // stored above.
    facilityDao.updateSyncState(facility.serialNumber, SyncState.SYNCED)
}
