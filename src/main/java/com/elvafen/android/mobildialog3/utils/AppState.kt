package com.elvafen.android.mobildialog3.utils

/**
 * What the app is doing as a whole, beyond one screen.
 */
class AppState {
    /** An assistant is running; automatic refresh is paused meanwhile. */
    var assistantRunning = false
}
