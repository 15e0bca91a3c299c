/*
 * Asks whether the gateway is powered externally or through the integrated supply or Y cable, and
 * stores the answer as isExternalPowerSupply in the shared networkConfigData. The stored
 * gatewayType, read at bind time, picks which images and handlers are bound. VR900 gets labelled
 * separated and integrated options, while VR921 gets unlabelled Y-cable and plug options. Any
 * other type, including null, only logs an error and leaves both options without new images or
 * listeners.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import android.util.Log
import android.view.View
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class DecisionYCableOrExternFragment : DecisionBaseFragment() {
    override fun bindContent() {
        viewBinding.description.text = getString(R.string.ti_onboarding_decision_Y_cable_or_extern)

        when (navArgs.networkConfigData.gatewayType) {
            GatewayType.VR900 -> showVr900Layout()
            GatewayType.VR921 -> showSensoNetLayout()
            else -> Log.e(LogTags.getTag(this), "this page is not available for gateway type ${navArgs.networkConfigData.gatewayType}")
        }
    }

    private fun showVr900Layout() {
        // yes
        viewBinding.firstOption.image.setImageResource(R.drawable.vr900_separated)
        viewBinding.firstOption.label.text = getString(R.string.ti_setupwizBoxInstallation_view_descriptionA_label)
        viewBinding.firstOption.label.visibility = View.VISIBLE
        // Both VR900 answers lead to the same toVr900Next destination; they differ only in the
        // stored flag.
        viewBinding.firstOption.button.setOnClickListener { onSeparatedYesClick() }

        // no
        viewBinding.secondOption.image.setImageResource(R.drawable.vr900_integrated)
        viewBinding.secondOption.label.text = getString(R.string.ti_setupwizBoxInstallation_view_descriptionB_label)
        viewBinding.secondOption.label.visibility = View.VISIBLE
        viewBinding.secondOption.button.setOnClickListener { onSeparatedNoClick() }
    }

    /**
     * The order is reversed compared with VR900: here the first option is the no answer and the
     * second is the yes answer.
     */
    private fun showSensoNetLayout() {
        // no
        viewBinding.firstOption.image.setImageResource(R.drawable.senso_net_y_cable)
        viewBinding.firstOption.button.setOnClickListener { onSensoNetNoClick() }

        // yes
        viewBinding.secondOption.image.setImageResource(R.drawable.vr921_with_plug)
        viewBinding.secondOption.button.setOnClickListener { onIntegratedClick() }
    }

    private fun onSeparatedYesClick() {
        navArgs.networkConfigData.isExternalPowerSupply = true
        findNavControllerOrNull()?.navigate(DecisionYCableOrExternFragmentDirections.toVr900Next(navArgs.networkConfigData, navArgs.flowInfo))
    }

    private fun onSeparatedNoClick() {
        navArgs.networkConfigData.isExternalPowerSupply = false
        findNavControllerOrNull()?.navigate(DecisionYCableOrExternFragmentDirections.toVr900Next(navArgs.networkConfigData, navArgs.flowInfo))
    }

    private fun onSensoNetNoClick() {
        navArgs.networkConfigData.isExternalPowerSupply = false
        findNavControllerOrNull()?.navigate(DecisionYCableOrExternFragmentDirections.toSensoNetNo(navArgs.networkConfigData, navArgs.flowInfo))
    }

    private fun onIntegratedClick() {
        navArgs.networkConfigData.isExternalPowerSupply = true

        // Relies on isBackpackModule already held in networkConfigData. Only the integrated answer
        // splits on it; the Y-cable answer always goes to toSensoNetNo.
        if (navArgs.networkConfigData.isBackpackModule) {
            findNavControllerOrNull()?.navigate(DecisionYCableOrExternFragmentDirections.toIntegratedBackpack(navArgs.networkConfigData, navArgs.flowInfo))
        } else {
            findNavControllerOrNull()?.navigate(DecisionYCableOrExternFragmentDirections.toIntegrated(navArgs.networkConfigData, navArgs.flowInfo))
        }
    }
}
