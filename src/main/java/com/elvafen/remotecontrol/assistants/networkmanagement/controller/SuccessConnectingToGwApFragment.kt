/*
 * Confirms that the phone reached the gateway's access point and moves the assistant on when
 * Continue is tapped. The next destination depends on the gateway type in the setup it receives,
 * and the setup and entry point are forwarded unchanged.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.android.mobildialog3.databinding.SuccessConnectingToGwApFragmentBinding
import com.elvafen.remotecontrol.utils.FragmentNavigation

class SuccessConnectingToGwApFragment : AssistantBaseFragment() {
    private lateinit var binding: SuccessConnectingToGwApFragmentBinding
    private val args: SuccessConnectingToGwApFragmentArgs by navArgs()

    private fun navigateToNextStep() {
        // VR900 gateways take a different route than other gateway types.
        val action = if (args.gatewaySetup.gatewayType == GatewayType.VR900) {
            // Both actions take the same two arguments; only the destination differs.
            SuccessConnectingToGwApFragmentDirections.actionToNextStepVr900(args.gatewaySetup, args.entryPoint)
        } else {
            SuccessConnectingToGwApFragmentDirections.actionToNextStep(args.gatewaySetup, args.entryPoint)
        }

        // If no nav controller is found, the safe call skips navigation and the screen stays as it
        // is.
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(action)
    }

    /**
     * The binding is assigned here, before the listener that uses it is set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SuccessConnectingToGwApFragmentBinding.inflate(inflater, container, false)
        binding.continueButton.setOnClickListener {
            onContinueClick(it)
        }
        return binding.root
    }

    /**
     * Overrides the base class flag to true for this step.
     */
    override val backPressEnabled = true

    // Private Methods.

    private fun onContinueClick(view: View) {
        navigateToNextStep()
    }
}
