/*
 * Writes account settings and personal data as two server requests that share one
 * CountingCallback, which wraps a UserDataHandler built from the user, the keys and the optional
 * caller callback.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.api.services.RequestCallback

internal suspend fun writeUserDataRequest(
    user: User,
    publicKey: String,
    privateKey: String,
    callback: RequestCallback<Unit, WriteSystemControlError>?,
) {

    val userDataHandler = UserDataHandler(user, publicKey, privateKey, callback)

    // Both requests below report into this single shared instance rather than each getting their
    // own.
    val requestState = CountingCallback(
        callback = userDataHandler,
    )

    HttpRestApiService.writeAccountSettings(
        user = user, publicKey,
        callback = RequestCallback(requestState),
    )

    HttpRestApiService.writeAccountPersonalData(
        user = user,
        callback = RequestCallback(requestState),
    )

    // The 2 matches the two requests above that share requestState, so adding or removing a
    // request means changing this count.
    requestState.complete(2)
}
