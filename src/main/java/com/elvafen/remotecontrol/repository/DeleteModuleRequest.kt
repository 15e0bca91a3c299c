/*
 * Deletes a facility module on the server and, only once the server reports success, removes the
 * same module from the local module table. On failure only the caller's callback runs, so the
 * local copy is kept.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.launch

/**
 * Deletes the specified module and follows the success by deleting it locally
 */
suspend fun deleteModuleRequest(
    module: FacilityModule,
    callback: RequestCallback<Unit, WriteSystemControlError>
) {
    val callbackWrapper = object : RequestCallback<Unit, WriteSystemControlError>(callback) {
        override fun onSuccess(value: Unit) {
            super.onSuccess(value)
            // Launched in the polling scope and not awaited, so the local delete may finish after
            // onSuccess has returned.
            PollingBackgroundManager.scope.launch {
                DefaultRepository.facilityModuleDao.delete(module)
            }
        }
    }
    HttpRestApiService.deleteModule(module, callbackWrapper)
}
