package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * After the backend accepted a quick mode for the whole facility, stores it on the selected
 * facility as well (an away mode also as its away mode), in a new coroutine after the wrapped
 * callback.
 */
class SetQuickModeCallback(callback: RequestCallback<Unit, WriteSystemControlError>, private val coroutineScope: CoroutineScope, private val quickMode: QuickMode) : RequestCallback<Unit, WriteSystemControlError>(callback) {

    override fun onSuccess(result: Unit) {
        super.onSuccess(result)
        coroutineScope.launch {
            // taken before run {}, where quickMode names the facility's own
            val mode = quickMode
            DefaultRepository.facilityDao.loadSelectedFacility()?.run {
                quickMode = mode
                // an away mode is read back from the backend as the facility's away mode
                if (mode.quickMode == QuickModeValue.AWAY) awayMode = mode
                DefaultRepository.facilityDao.save(this)
            } ?: run {
                Logger.error(DefaultRepository.tag, "no facility selected!?!")
            }
        }
    }
}
