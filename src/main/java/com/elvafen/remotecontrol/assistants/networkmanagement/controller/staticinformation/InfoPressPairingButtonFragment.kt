/*
 * Asks the user to press the pairing button. It shows the VR920 box image for that gateway type
 * and the VR921 access-point button image for every other type, then moves on to the pairing step.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.LocationUtil
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoPressPairingButtonFragment : InfoBaseFragment() {

    override fun bindContent() {
        viewBinding.infoText.text = getString(R.string.ti_onboarding_press_pairing_button)
        if (navArgs.networkConfigData.gatewayType == GatewayType.VR920) {
            viewBinding.infoImage.setImageResource(R.drawable.box_vr920)
        } else {
            viewBinding.infoImage.setImageResource(R.drawable.press_ap_button_vr921)
        }
    }

    override fun onContinue() {
        // If LocationUtil.enableGps() returns false the method returns early, so the user stays on
        // this screen.
        if (!LocationUtil.enableGps()) return
        findNavControllerOrNull()?.navigate(
            InfoPressPairingButtonFragmentDirections.toPressPairingButtonStep(navArgs.networkConfigData, navArgs.flowInfo)
        )
    }
}
