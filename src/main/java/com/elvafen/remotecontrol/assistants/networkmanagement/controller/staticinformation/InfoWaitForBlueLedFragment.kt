/*
 * Shows a fixed text and an image of the VR921 backpack's blue LED, then on continue passes the
 * network config data and flow info unchanged to the wait-for-blue-LED step.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoWaitForBlueLedFragment : InfoBaseFragment() {

    override fun bindContent() {
        viewBinding.infoText.text = getString(R.string.ti_onboarding_info_wait_for_blue_LED)
        viewBinding.infoImage.setImageResource(R.drawable.vr921_backpack_blue_led)
    }

    override fun onContinue() {
        findNavControllerOrNull()?.navigate(
            InfoWaitForBlueLedFragmentDirections.toWaitForBlueLedStep(navArgs.networkConfigData, navArgs.flowInfo)
        )
    }
}
