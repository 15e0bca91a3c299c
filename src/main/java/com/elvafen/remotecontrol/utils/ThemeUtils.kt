package com.elvafen.remotecontrol.utils

import android.content.Context
import com.elvafen.android.mobildialog3.utils.BaseApplication

/**
 * The context a picker dialog takes its theme from: the caller's, else the application's.
 */
object ThemeUtils {
    fun themedContext(context: Context?): Context = context ?: BaseApplication.context
}
