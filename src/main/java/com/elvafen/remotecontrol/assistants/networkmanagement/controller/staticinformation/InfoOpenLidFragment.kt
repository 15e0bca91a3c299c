/*
 * Shows the close-lid text with the blue-LED image of the mounted VR921. Continuing navigates to
 * toNext with networkConfigData and flowInfo and records no choice.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoOpenLidFragment : InfoBaseFragment() {
    override fun bindContent() {
        viewBinding.description.text = getString(R.string.ti_onboarding_info_close_lid)
        viewBinding.infoImage.setImageResource(R.drawable.mounted_vr921_blue_led)
    }

    override fun onContinue() {
        findNavControllerOrNull()?.navigate(InfoOpenLidFragmentDirections.toNext(navArgs.networkConfigData, navArgs.flowInfo))
    }
}
