/*
 * Sends the push notification setting to the backend, and only when the request reports success
 * stores the same value in the local user record. The caller's scope carries that write because
 * onSuccess is a plain callback.
 */
package com.elvafen.remotecontrol.repository

import android.util.Log
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.utils.LogTags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun writePushNotificationSettingCoroutine(enabled: Boolean, scope: CoroutineScope) {

    val wrappedHandler = object : RequestCallback<Unit, WriteSystemControlError>() {
        override fun onSuccess(result: Unit) {
            Log.d(LogTags.getTag(this), "write push notification setting was successful.")
            // Store the setting locally once the server accepted it
            scope.launch {
                DefaultRepository.userDao.updatePushNotificationSetting(enabled)
            }
        }
    }

    // No caller handler is passed on, so the outcome shows only through the local user record.
    HttpRestApiService.writePushNotifcationSetting(enabled, wrappedHandler)
}
