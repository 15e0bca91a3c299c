/*
 * Wraps the callback for cancelling quick mode on a single module reference. Errors get only the
 * base handling. On success, the base handling runs first, and then the local module record is
 * updated.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CancelModuleReferenceHandler(callback: RequestCallback<Unit, WriteSystemControlError>, private val coroutineScope: CoroutineScope, private val reference: FacilityModuleReference) : RequestCallback<Unit, WriteSystemControlError>(callback) {
    override fun onError(e: WriteSystemControlError) {
        super.onError(e)
    }

    override fun onSuccess(result: Unit) {
        super.onSuccess(result)
        // onSuccess is not a suspend function, so the DAO write is launched in coroutineScope and
        // finishes after onSuccess returns.
        coroutineScope.launch {
            // Writes null as the module's quick mode and marks the row PENDING.
            DefaultRepository.facilityModuleDao.setQuickMode(reference.type, reference.id, null, SyncState.PENDING)
        }
    }
}
