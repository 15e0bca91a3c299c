package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import android.util.Log
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.LocationUtil
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.utils.logTag
import navigation.navController

class InfoSwitchPowerOnFragment : InfoBaseFragment() {

    override fun bindContent() {
        // VR920 only logs, and unlisted types do nothing, so neither sets the text or image here.
        when (navArgs.deviceInfo.gatewayType()) {
            GatewayType.VR900 -> bindVr900PowerOnStep()
            GatewayType.VR920 -> Log.e(
                logTag(),
                "step info switch power on not implemented for gteway type VR920"
            )
            GatewayType.VR921 -> bindBoilerOnStep()
            else -> {
            }
        }
    }

    override fun onContinue() {
        when (navArgs.deviceInfo.gatewayType()) {
            GatewayType.VR900 -> {
                // Only the VR900 branch checks Wi-Fi and location; if the check fails, the user
                // stays here.
                if (!LocationUtil.checkWifiAndLocation()) return
                navController()?.navigate(
                    SwitchPowerOnDirections.toPowerOnStep(navArgs.deviceInfo, navArgs.stepName)
                )
            }

            GatewayType.VR920 -> Log.e(
                logTag(),
                "step info switch power on not implemented for gateway type VR920"
            )

            GatewayType.VR921 -> {
                // Checked before the plain backpack branch, which would also match: a backpack for
                // which isWhiteBackpack() is false goes to the white-backpack step.
                if (navArgs.deviceInfo.hasBackpack() && !navArgs.deviceInfo.isWhiteBackpack()) {
                    navController()?.navigate(
                        SwitchPowerOnDirections.toWhiteBackpackPowerOnStep(
                            navArgs.deviceInfo, navArgs.stepName
                        )
                    )
                } else if (navArgs.deviceInfo.hasBackpack()) {
                    navController()?.navigate(
                        SwitchPowerOnDirections.toPowerOnBackpackStep(
                            navArgs.deviceInfo, navArgs.stepName
                        )
                    )
                } else {
                    navController()?.navigate(
                        SwitchPowerOnDirections.toPowerOnNoBackpackStep(
                            navArgs.deviceInfo, navArgs.stepName
                        )
                    )
                }
            }
            else -> {
            }
        }
    }

    private fun bindVr900PowerOnStep() {
        // Plugged devices see the plug-in image; others see the on/off button with the boiler-on
        // text.
        if (navArgs.deviceInfo.isPlugged()) {
            viewBinding.infoText.text =
                getString(R.string.ti_setupwizVR900WlanInst_view_descriptionSeparated3_label)
            viewBinding.infoImage.setImageResource(R.drawable.power_plug_in)
        } else {
            viewBinding.infoText.text =
                getString(R.string.ti_onboarding_info_switch_boiler_on)
            viewBinding.infoImage.setImageResource(R.drawable.vr900_box_on_off_button)
        }
    }

    private fun bindBoilerOnStep() {
        viewBinding.infoText.text =
            getString(R.string.ti_onboarding_info_switch_boiler_on)
        // The backpack is checked before SensoNet, so a backpack where isWhiteBackpack() is false
        // wins; with neither, the senso_net image is still used.
        if (navArgs.deviceInfo.hasBackpack() && !navArgs.deviceInfo.isWhiteBackpack()) {
            viewBinding.infoImage.setImageResource(R.drawable.peec_boiler_with_senso_net_white_backpack)
        } else if (navArgs.deviceInfo.hasSensoNet()) {
            viewBinding.infoImage.setImageResource(R.drawable.peec_boiler_with_senso_net_grey_backpack)
        } else {
            viewBinding.infoImage.setImageResource(R.drawable.peec_boiler_with_senso_net)
        }
    }
}
