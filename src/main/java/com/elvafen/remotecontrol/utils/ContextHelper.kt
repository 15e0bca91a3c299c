package com.elvafen.remotecontrol.utils

import android.content.Context
import android.os.Build
import android.view.ContextThemeWrapper

/**
 * The context the date and time pickers are built with: Android 5.x date pickers crash on some
 * devices with the app's theme, so there they get the plain holo dialog theme.
 */
object ContextHelper {

    fun wrap(context: Context?): Context =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog)
        } else {
            context!!
        }
}
