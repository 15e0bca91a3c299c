package com.elvafen.android.mobildialog3.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Sets up what the whole app needs from its start: the app counts as in the foreground while one
 * of its activities is started.
 */
object AppInitializer {

    fun initialize(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private var startedActivities = 0

            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                BaseApplication.appInForeground = true
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                BaseApplication.appInForeground = startedActivities > 0
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
