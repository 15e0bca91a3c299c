/*
 * Shows the success screen after the gateway is online and sends its single button either to
 * closing the assistant or on into registration. onCreateView inflates the binding, and bindViews
 * fills the text and wires the button. Both the button label and the click action branch on
 * whether the registrationConfiguration nav argument is null, so the label always matches what a
 * tap does. With no registration, a tap records an analytics event and closes the assistant with
 * the gateway configuration; otherwise it opens the facility details screen of the main graph
 * through a deep link.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.assistants.closeAssistant
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import com.elvafen.android.mobildialog3.databinding.SuccessConnectingToGwApFragmentBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class SuccessGatewayIsOnlineFragment : AssistantBaseFragment() {

    private lateinit var viewBinding: SuccessConnectingToGwApFragmentBinding

    private val navArgs: SuccessGatewayIsOnlineFragmentArgs by navArgs()

    /**
     * This value is fixed at true, so backPressEnabled always lets the user go back from this
     * screen.
     */
    private val isBackAllowed = true

    override val backPressEnabled: Boolean
        get() = isBackAllowed

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        viewBinding = SuccessConnectingToGwApFragmentBinding.inflate(inflater, container, false)
        bindViews()
        return viewBinding.root
    }

    private fun bindViews() {
        viewBinding.descriptionText.text = getString(R.string.ti_setupwizConnectionSuccess_view_description_label)

        // The close label is shown only when no registration follows. Otherwise the button
        // reads as a next step.
        if (navArgs.registrationConfiguration == null) {
            viewBinding.continueButton.text = resources.getString(R.string.ti_shared_alert_close_button)
        } else {
            viewBinding.continueButton.text = resources.getString(R.string.ti_setupwizConnectionSuccess_view_next_button)
        }
        viewBinding.continueButton.setOnClickListener(::onButtonClicked)

        // This is the same step value the waiting screen sets, so the indicator does not move
        // between the two screens.
        viewBinding.stepIndicator.setStep(2)
    }

    private fun onButtonClicked(view: View) {
        navigateNext()
    }

    private fun navigateNext() {
        // This is the same null check as in bindViews, so the close label leads to closing and the
        // next label leads to registration.
        if (navArgs.registrationConfiguration == null) {
            AnalyticsTracker.trackEvent("network_setting_change", null)
            closeAssistant(this, navArgs.gatewayConfiguration)
        } else {
            // Continue with the facility details of the registration assistant in the main graph
            findNavControllerOrNull()
                ?.createDeepLink()
                ?.setGraph(R.navigation.main_navigation)
                ?.setDestination(R.id.registrationAssistantFacilityDetailsFragment)
                ?.setArguments(
                    Bundle().apply {
                        // The destination reads its arguments from this bundle by key, so this key
                        // must match its argument name. If no nav controller is found, the safe
                        // calls stop the chain and nothing is sent.
                        putParcelable("configuration", navArgs.registrationConfiguration)
                    },
                )
                ?.createPendingIntent()
                ?.send()
        }
    }
}
