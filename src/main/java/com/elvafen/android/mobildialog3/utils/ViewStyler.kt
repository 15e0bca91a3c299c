package com.elvafen.android.mobildialog3.utils

import android.app.Activity
import androidx.core.content.ContextCompat
import com.elvafen.android.mobildialog3.R

/**
 * Gives a screen's window the app's colours.
 */
object ViewStyler {

    /**
     * Colours the status bar of the activity; does nothing without one.
     */
    fun style(activity: Activity?) {
        activity?.window?.statusBarColor = ContextCompat.getColor(activity ?: return, R.color.colorPrimaryDark)
    }
}
