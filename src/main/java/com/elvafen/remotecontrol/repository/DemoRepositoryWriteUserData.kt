/*
 * Stores a user after a fixed pause, then reports success to an optional callback.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.delay

suspend fun DemoRepository.writeUserData(
    user: User,
    callback: RequestCallback<Unit, WriteSystemControlError>?) {
    // Wait one second before the user is stored
    delay(1000)
    userDao.save(user)
    // Follows the delay and the save; skipped when callback is null.
    callback?.onSuccess(Unit)
}
