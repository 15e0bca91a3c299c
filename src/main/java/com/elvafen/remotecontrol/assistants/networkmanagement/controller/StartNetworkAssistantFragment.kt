/*
 * Opens the network assistant by giving StartAssistantBaseFragment its title and description
 * string resources, then starting the flow when the user proceeds.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller

import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.assistants.StartAssistantBaseFragment
import com.elvafen.remotecontrol.utils.FragmentNavigation

class StartNetworkAssistantFragment : StartAssistantBaseFragment() {
    private val args: StartNetworkAssistantFragmentArgs by navArgs()

    override fun getTitleResId(): Int = R.string.ti_setupwizStart_view_title_label
    override fun getDescriptionResId(): Int = R.string.ti_setupwizStart_view_description_label

    /**
     * Marks the assistant as running in the global app state before navigating, then forwards the
     * gateway setup and entry point unchanged.
     */
    override fun onProceed() {
        BaseApplication.appState.assistantRunning = true
        val action = StartNetworkAssistantFragmentDirections.actionProceed(args.gatewaySetup, args.entryPoint)
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(action)
    }
}
