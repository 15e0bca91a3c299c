/*
 * Drives the power-off screen of the setup flow by switching on the gateway type held in the
 * navigation arguments. bindContent chooses the text and image, and onContinue chooses the next
 * destination. Both read the same backpack and external power flags from the network config data.
 * Gateway types outside the three listed fall into empty branches, so nothing is bound and nothing
 * navigates.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import android.util.Log
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoSwitchBoilerOffFragment : InfoBaseFragment() {

    override fun bindContent() {
        when (navArgs.networkConfigData.gatewayType) {
            GatewayType.VR900 -> bindVr900PowerStep()
            GatewayType.VR920 -> Log.e(
                LogTags.getTag(this),
                "step info switch power on not implemented for gteway type VR920"
            )
            GatewayType.VR921 -> bindBoilerOffStep()
            else -> {
            }
        }
    }

    override fun onContinue() {
        when (navArgs.networkConfigData.gatewayType) {
            GatewayType.VR900 -> {
                // For VR900 the backpack flag alone picks the destination; the external power flag
                // is not read here.
                if (navArgs.networkConfigData.isBackpackModule) {
                    findNavControllerOrNull()?.navigate(
                        InfoSwitchBoilerOffFragmentDirections.toPowerPlugOffBackpackStep(
                            navArgs.networkConfigData,
                            navArgs.flowInfo
                        )
                    )
                } else {
                    findNavControllerOrNull()?.navigate(
                        InfoSwitchBoilerOffFragmentDirections.toPowerPlugOffStep(
                            navArgs.networkConfigData,
                            navArgs.flowInfo
                        )
                    )
                }
            }
            GatewayType.VR920 -> Log.e(
                LogTags.getTag(this), "step info switch power off not implemented for gteway type VR920"
            )
            GatewayType.VR921 -> {
                // VR921 goes to the SensoNet boiler-off step only for a backpack module without
                // external power. A backpack with external power, or any non-backpack module, goes
                // to the plain boiler-off step.
                if (navArgs.networkConfigData.isBackpackModule && !navArgs.networkConfigData.isExternalPowerSupply) {
                    findNavControllerOrNull()?.navigate(
                        InfoSwitchBoilerOffFragmentDirections.toBoilerOffSensoNetStep(
                            navArgs.networkConfigData,
                            navArgs.flowInfo
                        )
                    )
                } else {
                    findNavControllerOrNull()?.navigate(
                        InfoSwitchBoilerOffFragmentDirections.toBoilerOffStep(
                            navArgs.networkConfigData,
                            navArgs.flowInfo
                        )
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * For a backpack module, external power selects the separated-installation text with the power
     * plug image. Without external power it selects the integrated text with the box's on/off
     * button image.
     */
    private fun bindVr900PowerStep() {
        if (navArgs.networkConfigData.isBackpackModule) {
            if (navArgs.networkConfigData.isExternalPowerSupply) {
                viewBinding.infoText.text =
                    getString(R.string.ti_setupwizVR900WlanInst_view_descriptionSeparated1_label)
                viewBinding.infoImage.setImageResource(R.drawable.power_plug_off)
            } else {
                viewBinding.infoText.text =
                    getString(R.string.ti_setupwizVR900WlanInst_view_descriptionIntegrated1_label)
                viewBinding.infoImage.setImageResource(R.drawable.vr900_box_on_off_button)
            }
        }
    }

    private fun bindBoilerOffStep() {
        // Same condition as the VR921 branch of onContinue, so the SensoNet image appears exactly
        // when the SensoNet boiler-off step comes next. All other flag combinations show the
        // important-note text and the plain boiler image.
        if (navArgs.networkConfigData.isBackpackModule && !navArgs.networkConfigData.isExternalPowerSupply) {
            viewBinding.infoText.text =
                getString(R.string.ti_onboarding_info_switch_boiler_off)
            viewBinding.infoImage.setImageResource(R.drawable.peec_boiler_with_senso_net)
        } else {
            viewBinding.infoText.text =
                getString(R.string.ti_onboarding_info_switch_boiler_off_important)
            viewBinding.infoImage.setImageResource(R.drawable.peec_boiler)
        }
    }

}
