/*
 * Each test drives MessagingService directly, the way Firebase calls it, and then checks what the
 * app left behind. The push test reads the posted notification from Robolectric's shadow of the
 * NotificationManager. It then fires the notification's content intent and starts the recorded
 * activity, to see which destination its NavHostFragment reaches. The token test compares the
 * backend's stored token, read through storedToken, with the Firebase token. It also checks the
 * value passed to onNewToken. LauncherTest's logIn, start and waitFor supply the session, the
 * activity setup and the polling that these checks need.
 */
package com.elvafen.android.mobildialog3.utils.fcm

import android.app.NotificationManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.MainNavigationActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Push messages, delivered to the app's messaging service as Firebase does: each posts a
 * notification whose tap opens the screen its action names; the device's token reaches the
 * backend at login and whenever Firebase hands out a new one.
 */
@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest : LauncherTest() {

    /**
     * A getter rather than a stored value, so each use sets up a new MessagingService through
     * Robolectric, and every message in the loop goes to a fresh instance.
     */
    private val service get() = Robolectric.setupService(MessagingService::class.java)

    /**
     * The token the app last sent, as the backend keeps it at this path; null while nothing is
     * stored there.
     */
    private fun storedToken() = backend.get("account/pushservice/v1/token")?.asString

    @Test
    fun pushMessagePostsANotificationThatOpensTheScreenOfItsAction() {
        logIn()
        // Pairs of a notification click action and the destination it must open; a message without
        // an action is expected to land on the control screen.
        val screens = listOf(null to R.id.controlFragment, "Consent" to R.id.accessFragment, "Diagnosis" to R.id.diagnosisFragment)
        for ((action, screen) in screens) {
            service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("Fault", "Pressure low", action)))

            val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The notification posted with id 0 and no tag; it is read anew in each round, so each
            // message's notification must be found under that id.
            val notification = shadowOf(manager).getNotification(0)
            assertEquals("Fault", shadowOf(notification).contentTitle)
            assertEquals("Pressure low", shadowOf(notification).contentText)

            // Fires the tap's PendingIntent; Robolectric records the activity it would start, and
            // the next line starts it up to resumed with that same intent.
            notification.contentIntent.send()
            val activity = start(MainNavigationActivity::class.java, shadowOf(app).nextStartedActivity)
            val host = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.navigation_main) as NavHostFragment
            waitFor { host.navController.currentDestination?.id == screen }
        }
    }

    @Test
    fun loginAndANewTokenEachSendTheTokenToTheBackend() {
        // Firebase's current token, read before login so the backend's stored value can be
        // compared against it once login and launch have sent it.
        val deviceToken = FirebaseMessaging.getInstance().token.result
        logIn()
        launch()
        waitFor { storedToken() == deviceToken }

        // A token change alone, with no new login or launch, must replace the stored token.
        service.onNewToken("new-token")
        waitFor { storedToken() == "new-token" }
    }
}
