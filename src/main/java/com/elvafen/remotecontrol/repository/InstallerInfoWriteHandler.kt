/*
 * Wraps a caller's callback. On success it launches the database save in the polling scope, then
 * passes the result on through the base class without waiting for the save.
 */
package com.elvafen.remotecontrol.repository

import android.util.Log
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.InstallerInformation
import com.elvafen.remotecontrol.utils.LogTags
import kotlinx.coroutines.launch

// After a successful write, stores the installer information in the local database.
internal class InstallerInfoWriteHandler(private val information: InstallerInformation, callback: RequestCallback<Unit, WriteSystemControlError>?): RequestCallback<Unit, WriteSystemControlError>(callback) {

    override fun onSuccess(result: Unit) {
        // Only the success path saves here, so a failed write leaves the stored installer
        // information unchanged.
        PollingBackgroundManager.scope.launch {
            Log.d(LogTags.getTag(this), "cache stored installer info in local database")
            DefaultRepository.installerInformationDao.save(information)
        }
        // This may run before the launched save completes, so the database may not yet hold the
        // new information.
        super.onSuccess(result)
    }
}
