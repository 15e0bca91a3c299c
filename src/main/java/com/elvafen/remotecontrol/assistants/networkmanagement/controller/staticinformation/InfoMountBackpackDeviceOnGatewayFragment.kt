/*
 * Shows the mount-backpack-device text with the senso-net-and-module image. Continuing navigates
 * to toNext with networkConfigData and flowInfo and records no choice.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoMountBackpackDeviceOnGatewayFragment : InfoBaseFragment() {
    override fun bindContent() {
        viewBinding.description.text = getString(R.string.ti_onboarding_info_mount_backpack_device_on_gateway)
        viewBinding.infoImage.setImageResource(R.drawable.boiler_with_senso_net_and_module)
    }

    override fun onContinue() {
        findNavControllerOrNull()?.navigate(InfoMountBackpackDeviceOnGatewayFragmentDirections.toNext(navArgs.networkConfigData, navArgs.flowInfo))
    }
}
