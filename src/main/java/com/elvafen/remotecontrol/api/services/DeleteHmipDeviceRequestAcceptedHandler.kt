/*
 * Defers success: on an accepted delete it launches DeleteHmipDeviceInstallationJob in the polling
 * scope, which later reports DONE, FAILED or a two-minute timeout to callback.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.enums.WriteSystemControlError


import kotlinx.coroutines.launch

class DeleteHmipDeviceRequestAcceptedHandler(val callback: RequestCallback<Unit, WriteSystemControlError>) : RequestCallback<Unit, WriteSystemControlError>(callback) {
    override fun onSuccess(result: Unit) {
        PollingBackgroundManager.scope.launch(block = DeleteHmipDeviceInstallationJob(callback))
    }
}
