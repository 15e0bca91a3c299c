package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.User
import kotlinx.coroutines.launch

/**
 * Finishes a write of the user's data once the backend accepted it: the user is stored locally and
 * a new password is set (see saveUserData), then [callback] hears of the success. An error goes to
 * [callback] at once; an error without a reason is reported as UNKNOWN.
 */
internal class UserDataHandler(
    private val user: User,
    private val oldPassword: String,
    private val newPassword: String,
    callback: RequestCallback<Unit, WriteSystemControlError>?
) : RequestCallback<Unit, WriteSystemControlError>(callback) {

    override fun onSuccess(result: Unit) {
        PollingBackgroundManager.scope.launch { saveUserData(user, oldPassword, newPassword, this@UserDataHandler) }
    }

    override fun onError(error: WriteSystemControlError) {
        handleError(error)
    }

    fun finishWrite(result: Unit) {
        super.onSuccess(result)
    }

    fun handleError(error: WriteSystemControlError?) {
        super.onError(error ?: WriteSystemControlError.UNKNOWN)
    }
}
