package com.elvafen.remotecontrol.utils

import android.os.Bundle
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the app's analytics events to Firebase Analytics.
 */
object AnalyticsTracker {

    fun trackEvent(event: String, params: Bundle? = null) {
        FirebaseAnalytics.getInstance(BaseApplication.context).logEvent(event, params)
    }
}
