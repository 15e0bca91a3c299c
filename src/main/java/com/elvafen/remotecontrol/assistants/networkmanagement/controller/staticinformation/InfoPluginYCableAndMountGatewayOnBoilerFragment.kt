package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import navigation.navController

class InfoPluginYCableAndMountGatewayOnBoilerFragment : InfoBaseFragment() {

    /**
     * The backpack case shows the open-lid image with the note text; every other device gets the
     * plain mounting image and text.
     */
    override fun bindContent() {
        if (navArgs.deviceInfo.hasBackpack()) {
            viewBinding.infoImage.setImageResource(R.drawable.mount_on_boiler_open_lid_vr921)
            viewBinding.infoText.text =
                getString(R.string.ti_onboarding_info_plugin_Y_cable_and_mount_gateway_on_boiler_note)
        } else {
            viewBinding.infoImage.setImageResource(R.drawable.mount_on_boiler_vr921)
            viewBinding.infoText.text =
                getString(R.string.ti_onboarding_info_plugin_Y_cable_and_mount_gateway_on_boiler)
        }
    }

    override fun onContinue() {
        // A backpack sends the user to the mount step even when SensoNet is present; only SensoNet
        // without a backpack leads to the Y-cable step.
        navController()?.navigate(
            if (navArgs.deviceInfo.hasBackpack()) YCableDirections.toMountOnBoilerStep(
                navArgs.deviceInfo,
                navArgs.stepName
            )
            else if (navArgs.deviceInfo.hasSensoNet()) YCableDirections.toYCableStep(
                navArgs.deviceInfo,
                navArgs.stepName
            )
            else YCableDirections.toMountOnBoilerStep(navArgs.deviceInfo, navArgs.stepName)
        )
    }
}
