/*
 * Picks the image and text for the Y-cable and boiler-mount screen from the backpack flag. On
 * continue it routes to either the Y-cable step or the mount-on-boiler step, passing the network
 * config data and flow info along unchanged.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoPluginYCableAndMountGatewayOnBoilerFragment : InfoBaseFragment() {

    override fun bindContent() {
        // Backpack modules get the open-lid image and the note text; every other module gets the
        // plain mount image and text.
        if (navArgs.networkConfigData.isBackpackModule) {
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
        // Backpack modules go to mount-on-boiler whatever the power supply. Non-backpack modules
        // without external power go to the Y-cable step, and those with external power go to
        // mount-on-boiler.
        findNavControllerOrNull()?.navigate(
            if (navArgs.networkConfigData.isBackpackModule) InfoPluginYCableAndMountGatewayOnBoilerFragmentDirections.toMountOnBoilerStep(
                navArgs.networkConfigData,
                navArgs.flowInfo
            )
            else if (!navArgs.networkConfigData.isExternalPowerSupply) InfoPluginYCableAndMountGatewayOnBoilerFragmentDirections.toYCableStep(
                navArgs.networkConfigData,
                navArgs.flowInfo
            )
            else InfoPluginYCableAndMountGatewayOnBoilerFragmentDirections.toMountOnBoilerStep(navArgs.networkConfigData, navArgs.flowInfo)
        )
    }
}
