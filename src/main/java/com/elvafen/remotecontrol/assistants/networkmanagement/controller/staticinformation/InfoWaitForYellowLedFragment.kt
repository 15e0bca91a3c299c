/*
 * Shows a fixed text and an image of a mounted VR921 with its yellow LED. Continuing forwards the
 * navigation arguments unchanged and does nothing if no nav controller is found.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoWaitForYellowLedFragment : InfoBaseFragment() {

    override fun bindContent() {
        viewBinding.infoText.text = getString(R.string.ti_onboarding_info_wait_for_yellow_LED)
        viewBinding.infoImage.setImageResource(R.drawable.mounted_vr921_yellow_led)
    }

    override fun onContinue() {
        findNavControllerOrNull()?.navigate(
            InfoWaitForYellowLedFragmentDirections.toWaitForYellowLedStep(navArgs.networkConfigData, navArgs.flowInfo)
        )
    }
}
