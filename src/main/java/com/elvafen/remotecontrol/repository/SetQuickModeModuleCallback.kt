package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.QuickMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * After the backend accepted a quick mode for one module, stores it on that module, marked
 * PENDING, in a new coroutine after the wrapped callback.
 */
class SetQuickModeModuleCallback(callback: RequestCallback<Unit, WriteSystemControlError>, private val coroutineScope: CoroutineScope, private val reference: FacilityModuleReference, private val quickMode: QuickMode) : RequestCallback<Unit, WriteSystemControlError>(callback) {

    override fun onSuccess(result: Unit) {
        super.onSuccess(result)
        coroutineScope.launch {
            DefaultRepository.facilityModuleDao.setQuickMode(reference.type, reference.id, quickMode, SyncState.PENDING)
        }
    }
}
