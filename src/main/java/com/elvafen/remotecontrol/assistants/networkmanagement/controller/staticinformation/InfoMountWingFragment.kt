/*
 * Shows the mount-wing text with the module-and-bracket image. Continuing navigates to toNext with
 * networkConfigData and flowInfo and records no choice.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoMountWingFragment : InfoBaseFragment() {
    override fun bindContent() {
        viewBinding.description.text = getString(R.string.ti_onboarding_info_mount_wing)
        viewBinding.infoImage.setImageResource(R.drawable.module_with_bracket)
    }

    override fun onContinue() {
        findNavControllerOrNull()?.navigate(InfoMountWingFragmentDirections.toNext(navArgs.networkConfigData, navArgs.flowInfo))
    }
}
