/*
 * Provides a base fragment for assistant screens that can intercept the system back action and ask
 * the user whether to leave. Choosing close ends the assistant through closeAssistant, passing any
 * NetworkConfigDataHolder stored under the "networkConfigData" argument. Choosing continue only
 * runs the optional callback.
 */
package com.elvafen.remotecontrol.assistants

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.remotecontrol.assistants.networkmanagement.NetworkConfigDataHolder

open class AssistantBaseFragment : Fragment() {

    /**
     * Defaults to false, so a subclass must override it to true for the back callback to be
     * registered; it is read only in onViewCreated.
     */
    open val backPressEnabled: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bind to the provided back press and show a confirmation dialog if not disabled.
        if (backPressEnabled) {
            activity?.let {
                // Binding to viewLifecycleOwner removes the callback when the view is destroyed,
                // so a recreated view does not stack duplicate callbacks.
                it.onBackPressedDispatcher.addCallback(this.viewLifecycleOwner) {
                    // ask for confirmation before closing
                    requestConfirmationAndCloseAssistant()
                }
            }
        }
    }

    /**
     * End the assistant.
     */
    fun requestConfirmationAndCloseAssistant(closeAssistantCallback: (() -> Any?)? = null) {
        AlertUtil.showDialogWithStringButtons(
            this.getString(R.string.ti_shared_alert_cancel_button),
            this.getString(R.string.ti_rbrwizInstallComplete_alert_leaveWizard_message),
            mapOf(
                R.string.ti_shared_alert_close_button to { closeAssistant(this, arguments?.get("networkConfigData") as? NetworkConfigDataHolder) },
                R.string.ti_rbrwizInstallComplete_view_continue_button to { closeAssistantCallback?.invoke() }
            ),
            callback = closeAssistantCallback
        )
    }

}
