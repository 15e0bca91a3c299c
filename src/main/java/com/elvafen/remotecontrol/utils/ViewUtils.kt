package com.elvafen.remotecontrol.utils

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.enums.SyncState

object ViewUtils {

    fun show(vararg views: View) = setVisible(true, *views)

    /**
     * Hidden views take no space (GONE).
     */
    fun hide(vararg views: View) = setVisible(false, *views)

    fun setVisible(visible: Boolean, vararg views: View) {
        views.forEach { it.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    fun setViewsEnabled(enabled: Boolean, vararg views: View) {
        views.forEach { it.isEnabled = enabled }
    }

    /**
     * Values that are not synced yet are shown dimmed, as the setpoint view does.
     */
    fun applySyncState(syncState: SyncState?, vararg views: View) {
        views.forEach { it.alpha = if (syncState == SyncState.SYNCED) 1f else .5f }
    }

    /**
     * Closes the soft keyboard of the activity's focused view; does nothing without one.
     */
    fun hideKeyboard(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun dpToPx(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.context.resources.displayMetrics).toInt()

    fun getDefaultTypeface(): Typeface = Typeface.DEFAULT
}
