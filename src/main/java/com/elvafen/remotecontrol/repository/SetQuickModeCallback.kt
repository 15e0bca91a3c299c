package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * After the backend accepted a quick mode for the whole facility, stores it on the selected
 * facility as well, in a new coroutine after the wrapped callback.
 */
class SetQuickModeCallback(callback: RequestCallback<Unit, WriteSystemControlError>, private val coroutineScope: CoroutineScope, private val quickMode: QuickMode) : RequestCallback<Unit, WriteSystemControlError>(callback) {

    override fun onSuccess(result: Unit) {
        super.onSuccess(result)
        coroutineScope.launch {
            DefaultRepository.facilityDao.loadSelectedFacility()?.run {
                this.quickMode = quickMode
                DefaultRepository.facilityDao.save(this)
            } ?: run {
                Logger.error(DefaultRepository.tag, "no facility selected!?!")
            }
        }
    }
}
