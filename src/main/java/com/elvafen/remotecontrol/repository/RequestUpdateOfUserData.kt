package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.delay

/**
 * Waits one second, then reports success with an empty user; never reports an error.
 */
suspend fun DemoRepository.requestUpdateOfUserData(callback: RequestCallback<User, WriteSystemControlError>?) {
    // 1 second artificial delay
    delay(1000)

    // notify the caller with an empty user
    callback?.onSuccess(User())
}
