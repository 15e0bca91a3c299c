/*
 * Activity that turns a notification's intent action into a deep link: each time it resumes, it
 * maps the action to a destination in the main_navigation graph, builds a PendingIntent for it and
 * sends it. The companion builds the same intent without an instance.
 */
package com.elvafen.remotecontrol.utils

import android.app.PendingIntent
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavDeepLinkBuilder
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication

class PushNotificationForwarder : AppCompatActivity() {

    companion object PendingIntentFactory {
        fun buildPendingIntent(action: String?): PendingIntent {
            // Only "Consent" and "Diagnosis" have their own destinations; any other action, null
            // included, opens controlFragment.
            val destinationId: Int = when (action) {
                "Consent" -> R.id.accessFragment
                "Diagnosis" -> R.id.diagnosisFragment
                else -> R.id.controlFragment
            }

            return NavDeepLinkBuilder(BaseApplication.context)
                .setGraph(R.navigation.main_navigation)
                .setDestination(destinationId)
                .createPendingIntent()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so each return to this activity sends the
        // intent again.
        PendingIntentFactory.buildPendingIntent(intent.action).send()
    }
}
