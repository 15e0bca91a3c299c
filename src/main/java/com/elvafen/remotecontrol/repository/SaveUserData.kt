/*
 * Saves the edited user locally and, only when a new non-blank password differs from the old one,
 * changes it on the server and logs in again with it before signalling finishWrite. Every failure
 * path reports handleError(null).
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.User

internal suspend fun saveUserData(
    user: User,
    oldPassword: String,
    newPassword: String,
    userDataHandler: UserDataHandler,
) {
    val errorHandler: () -> Unit = {
        userDataHandler.handleError(null)
    }
    val finishWrite: () -> Unit = {
        userDataHandler.finishWrite(Unit)
    }
    // Runs once the server accepts the new password, so the session is renewed with newPassword
    // before the write is reported finished.
    val successHandler: () -> Unit = {
        UserRepository.login(user.username, newPassword, finishWrite, errorHandler)
    }

    // Keep the push notification setting of the stored user.
    val currentUser = DefaultRepository.userDao.getUser()
    // A null stored user or setting leaves the incoming value unchanged.
    currentUser?.sendPushNotifications?.let { user.sendPushNotifications = it }

    DefaultRepository.userDao.deleteCredentials(user.username)
    DefaultRepository.userDao.save(
        item = user
    )
    // An equal or blank new password skips the server call and finishes at once.
    if (oldPassword != newPassword && newPassword.isNotBlank()) {
        HttpRestApiService.changePassword(oldPassword, newPassword,
            action = successHandler,
            onError = DefaultRepository.createDefaultHttpErrorHandler(errorHandler)
        )
    } else {
        userDataHandler.finishWrite(Unit)
    }
}
