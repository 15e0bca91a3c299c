/*
 * Turns incoming Firebase messages into one system notification and forwards refreshed push tokens
 * to DefaultRepository. Title and body come from the message's notification payload. The tap
 * action is a PendingIntent built by PushNotificationForwarder from the payload's click action.
 * Messages without a notification payload are dropped.
 */
package com.elvafen.android.mobildialog3.utils.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.utils.PushNotificationForwarder

class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val icon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val intent = Intent(this, MainNavigationActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Title, body and click action are null when the message has no notification payload, so
        // no notification is posted then.
        if (remoteMessage.notification == null) return
        // Auto-cancel removes the notification once it is tapped.
        val builder = NotificationCompat.Builder(this, "GENERAL_NOTIFICATIONS")
                .setContentTitle(remoteMessage.notification?.title)
                .setContentText(remoteMessage.notification?.body)
                .setAutoCancel(true)
                .setContentIntent(PushNotificationForwarder.buildPendingIntent(remoteMessage.notification?.clickAction))
                .setLargeIcon(icon)

        // Both branches set the same small icon, and only Lollipop and later also get the accent
        // color, resolved through BaseApplication.context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification)
            builder.setColor(ContextCompat.getColor(BaseApplication.context, R.color.colorAccent))
        } else {
            builder.setSmallIcon(R.drawable.ic_notification)
        }

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, builder.build())
    }

    /**
     * Forwards the token like FCMInstanceIDService, but without calling super or logging.
     */
    override fun onNewToken(newToken: String) {
        DefaultRepository.sendPushToken(newToken)
    }

    companion object
}
