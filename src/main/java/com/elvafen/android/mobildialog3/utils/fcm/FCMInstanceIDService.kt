/*
 * Sends each newly issued Firebase push token to DefaultRepository, logging only that a token
 * arrived, never its value.
 */
package com.elvafen.android.mobildialog3.utils.fcm

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.utils.LogTags

class FCMInstanceIDService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(LogTags.getTag(this), "received new push token")
        DefaultRepository.sendPushToken(token)
    }
}
