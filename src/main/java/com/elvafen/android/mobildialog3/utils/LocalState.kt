package com.elvafen.android.mobildialog3.utils

/**
 * Forgets what the app holds in memory for a session that ends: a running demo ends and no
 * assistant runs any more.
 */
fun resetLocalState() {
    val application = BaseApplication.getInstance()
    if (application.demoModeActive) {
        application.stopDemoMode()
    }
    BaseApplication.appState.assistantRunning = false
}
