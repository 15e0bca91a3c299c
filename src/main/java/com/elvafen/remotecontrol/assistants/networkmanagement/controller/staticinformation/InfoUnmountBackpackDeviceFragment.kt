/*
 * Shows fixed unmount instructions. On continue it branches on the backpack flag to send the
 * network config data and flow info unchanged to one of two unmount steps.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoUnmountBackpackDeviceFragment : InfoBaseFragment() {

    override fun bindContent() {
        viewBinding.infoText.text = getString(R.string.ti_onboarding_info_unmount_backpack_device)
        viewBinding.infoImage.setImageResource(R.drawable.unmount_backpack_device)
    }

    override fun onContinue() {
        // Text and image are the same in both cases; only the destination depends on the backpack
        // flag.
        if (navArgs.networkConfigData.isBackpackModule) {
            findNavControllerOrNull()?.navigate(
                InfoUnmountBackpackDeviceFragmentDirections.toUnmountBackpackStep(
                    navArgs.networkConfigData, navArgs.flowInfo
                )
            )
        } else {
            findNavControllerOrNull()?.navigate(
                InfoUnmountBackpackDeviceFragmentDirections.toUnmountBackpackOtherStep(
                    navArgs.networkConfigData, navArgs.flowInfo
                )
            )
        }
    }
}
