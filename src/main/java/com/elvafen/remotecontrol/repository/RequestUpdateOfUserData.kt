package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.User
import callback.RequestCallback
import kotlinx.coroutines.delay

/**
 * Waits one second, then reports success with null user data; never reports an error.
 */
suspend fun DemoRepository.requestUpdateOfUserData(callback: RequestCallback<User, WriteSystemControlError>?) {
    // 1 second artificial delay
    delay(1000)

    // notify the caller without user data
    callback?.onSuccess(null)
}
