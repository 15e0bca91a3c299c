/*
 * Displays an error screen built entirely from intent extras: an optional title, a message, an
 * optional icon and up to two buttons. The button labels are passed as string resource ids. The
 * handle-click code read in onCreate decides, in the two button handlers, whether to set RESULT_OK
 * or RESULT_CANCELED before finishing. Codes not listed in a handler just finish the screen.
 */
package com.elvafen.android.mobildialog3.ui.error

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

class OnboardingErrorActivity : BaseErrorActivity() {

    /**
     * Stays HANDLE_CLICK_NONE when the extra is missing, so both handlers then take their plain
     * finish branch.
     */
    private var handleClickCode = 0

    companion object {
        const val EXTRA_TITLE = "onboarding_error_title"
        const val EXTRA_MESSAGE = "onboarding_error_message"
        const val EXTRA_ICON_ID = "onboarding_error_icon_id"
        const val EXTRA_SHOW_RETRY = "onboarding_error_show_retry"
        const val EXTRA_SHOW_CLOSE = "onboarding_error_show_close"
        const val EXTRA_HANDLE_CLICK = "onboarding_error_handle_click"

        const val HANDLE_CLICK_NONE = 0
        const val HANDLE_CLICK_OC_SGTIN_MATCH = 2345
        const val HANDLE_CLICK_OC_SELECT_MAC = 3456
        const val HANDLE_CLICK_OC_SELECT_SGTIN = 4567
        const val HANDLE_CLICK_OC_SEARCH = 5678
        const val HANDLE_CLICK_OC_DEVICE_SETTINGS = 6789
        const val HANDLE_CLICK_OC_REGISTER_FAILED = 7891
        const val HANDLE_CLICK_OC_ACTIVATE = 8912
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = intent.getStringExtra(EXTRA_TITLE)
        viewBinding.titleView.text = title
        viewBinding.titleView.isVisible = title != null

        viewBinding.messageView.text = intent.getStringExtra(EXTRA_MESSAGE)

        // -1 means no icon was passed, and the layout's own icon is left in place.
        val iconId = intent.getIntExtra(EXTRA_ICON_ID, -1)
        if (iconId != -1) {
            viewBinding.iconView.setImageDrawable(ContextCompat.getDrawable(this, iconId))
        }

        configureButton(intent.getIntExtra(EXTRA_SHOW_RETRY, -1), viewBinding.btnRetry)
        configureButton(intent.getIntExtra(EXTRA_SHOW_CLOSE, -1), viewBinding.btnClose)

        handleClickCode = intent.getIntExtra(EXTRA_HANDLE_CLICK, HANDLE_CLICK_NONE)
    }

    private fun configureButton(buttonTextId: Int, button: Button) {
        // Any value above -1 is treated as a string resource id. A missing extra yields -1, which
        // clears the text and hides the button.
        button.text = if (buttonTextId > -1) {
            getString(buttonTextId)
        } else null
        button.isVisible = buttonTextId > -1
    }

    fun onClickCloseBtn(view: View?) {
        when (handleClickCode) {
            // SGTIN_MATCH closes without setting a result, unlike the codes below.
            HANDLE_CLICK_OC_SGTIN_MATCH -> {
                finish()
            }
            HANDLE_CLICK_OC_SELECT_MAC,
            HANDLE_CLICK_OC_REGISTER_FAILED,
            HANDLE_CLICK_OC_ACTIVATE,
            HANDLE_CLICK_OC_DEVICE_SETTINGS -> {
                // Reports cancellation to the caller that started this screen for a result.
                setResult(RESULT_CANCELED)
                finish()
            }
            else -> {
                finish()
            }
        }
    }

    fun onClickRetryBtn(view: View?) {
        when (handleClickCode) {
            // SGTIN_MATCH is not listed here, so retry for that code also just finishes without a
            // result.
            HANDLE_CLICK_OC_SELECT_MAC,
            HANDLE_CLICK_OC_SELECT_SGTIN,
            HANDLE_CLICK_OC_SEARCH,
            HANDLE_CLICK_OC_REGISTER_FAILED,
            HANDLE_CLICK_OC_ACTIVATE,
            HANDLE_CLICK_OC_DEVICE_SETTINGS -> {
                setResult(RESULT_OK)
                finish()
            }
            else -> {
                finish()
            }
        }
    }
}
