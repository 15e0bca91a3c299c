package com.elvafen.android.mobildialog3.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.elvafen.android.mobildialog3.ui.error.OnboardingErrorActivity
import com.elvafen.android.mobildialog3.ui.error.RbRErrorActivity

/**
 * Shows a message on the full-screen onboarding error screen ([OnboardingErrorActivity]): title,
 * text, an optional icon and up to two buttons, each given by its text's string resource id (-1:
 * no such button). The click code tells the screen which result its buttons return; with
 * forResult the screen is started for a result under that code.
 */
object MessageHelper {

    @JvmStatic
    @JvmOverloads
    fun showAlert(
        activity: Activity?,
        title: String?,
        message: String?,
        retryButtonTextId: Int,
        closeButtonTextId: Int,
        handleClickCode: Int = OnboardingErrorActivity.HANDLE_CLICK_NONE,
        forResult: Boolean = false,
        iconId: Int = -1
    ) {
        val context = activity ?: return
        val intent = Intent(context, OnboardingErrorActivity::class.java).apply {
            putExtra(OnboardingErrorActivity.EXTRA_TITLE, title)
            putExtra(OnboardingErrorActivity.EXTRA_MESSAGE, message)
            putExtra(OnboardingErrorActivity.EXTRA_ICON_ID, iconId)
            putExtra(OnboardingErrorActivity.EXTRA_SHOW_RETRY, retryButtonTextId)
            putExtra(OnboardingErrorActivity.EXTRA_SHOW_CLOSE, closeButtonTextId)
            putExtra(OnboardingErrorActivity.EXTRA_HANDLE_CLICK, handleClickCode)
        }
        if (forResult) context.startActivityForResult(intent, handleClickCode) else context.startActivity(intent)
    }

    /** The same screen as [showAlert]. */
    @JvmStatic
    @JvmOverloads
    fun showMessage(
        activity: Activity?,
        title: String?,
        message: String?,
        retryButtonTextId: Int,
        closeButtonTextId: Int,
        handleClickCode: Int = OnboardingErrorActivity.HANDLE_CLICK_NONE,
        forResult: Boolean = false,
        iconId: Int = -1
    ) = showAlert(activity, title, message, retryButtonTextId, closeButtonTextId, handleClickCode, forResult, iconId)

    /**
     * Shows the room-by-room error screen (RbRErrorActivity) for a reason: a backend reason code
     * (shown by its ti_reason_ text) or a ready text. apiCall names the failed call, which decides
     * the screen's buttons; with a request code of 0 or more the screen is started for a result
     * under that code, from the given activity or else the current one, which hands the result on
     * to its screens.
     */
    @JvmStatic
    fun showMessage(context: Context?, reason: String, apiCall: Int, requestCode: Int) {
        val from = context ?: return
        val intent = Intent(from, RbRErrorActivity::class.java).apply {
            putExtra("rbr_reason", reason)
            putExtra("rbr_reason_string", StringResources.getStringForTi("ti_reason_$reason").takeUnless { it == "ti_reason_$reason" } ?: reason)
            putExtra("rbr_api_call", apiCall)
        }
        val activity = from as? Activity ?: BaseApplication.currentActivity
        if (activity != null && requestCode >= 0) activity.startActivityForResult(intent, requestCode)
        else from.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** [showMessage] for a backend reason code. */
    @JvmStatic
    fun showMessageForKey(context: Context?, reasonKey: String, apiCall: Int, requestCode: Int) =
        showMessage(context, reasonKey, apiCall, requestCode)
}
