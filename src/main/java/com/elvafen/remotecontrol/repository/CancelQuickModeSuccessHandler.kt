/*
 * Wraps the callback for a facility-wide quick-mode cancel. After the base success handling, it
 * clears the selected facility's stored quick mode and saves the facility.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CancelQuickModeSuccessHandler(callback: RequestCallback<Unit, WriteSystemControlError>, private val coroutineScope: CoroutineScope, private val value: QuickModeValue) : RequestCallback<Unit, WriteSystemControlError>(callback) {
    override fun onError(e: WriteSystemControlError) {
        super.onError(e)
    }

    override fun onSuccess(result: Unit) {
        super.onSuccess(result)
        coroutineScope.launch {
            DefaultRepository.facilityDao.loadSelectedFacility()?.run {
                // Clearing happens only if the stored quick mode still equals the cancelled value,
                // so a different quick mode is left untouched.
                if (quickMode?.quickMode == value) {
                    quickMode = null
                    DefaultRepository.facilityDao.save(this)
                }
            } ?: run {
                Logger.error(DefaultRepository.tag, "no facility selected!?!")
            }
        }
    }
}
