/*
 * Shows LAN cable instructions and picks the next destination from gatewayType and
 * isBackpackModule in networkConfigData. VR921 has its own text, image and route, while other
 * types share one text and split their route by the backpack flag.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InfoPluginLanCableFragment : InfoBaseFragment() {
    /**
     * Starts as a no-op and is replaced in bindContent. onContinue reads it at click time, so the
     * route chosen during binding is used whatever order listeners and content are set up in.
     */
    private var continueAction: () -> Unit = {}

    override fun onContinue() {
        continueAction()
    }

    override fun bindContent() {
        if (navArgs.networkConfigData.gatewayType == GatewayType.VR921) {
            viewBinding.description.text = getString(R.string.ti_onboarding_info_plugin_lan_cable)
            viewBinding.infoImage.setImageResource(R.drawable.plugin_lan_cable_vr921)

            continueAction = { findNavControllerOrNull()?.navigate(InfoPluginLanCableFragmentDirections.toVr921Next(navArgs.networkConfigData, navArgs.flowInfo)) }
        } else {
            viewBinding.description.text = getString(R.string.ti_setupwizHeaterConnectionLan_view_description_label)
            viewBinding.infoImage.setImageResource(R.drawable.vr921webuscable)

            if (navArgs.networkConfigData.isBackpackModule) {
                continueAction = { findNavControllerOrNull()?.navigate(InfoPluginLanCableFragmentDirections.toBackpackNext(navArgs.networkConfigData, navArgs.flowInfo)) }
            } else {
                continueAction = { findNavControllerOrNull()?.navigate(InfoPluginLanCableFragmentDirections.toNext(navArgs.networkConfigData, navArgs.flowInfo)) }
            }
        }
    }
}
