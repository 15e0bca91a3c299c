/*
 * Lets the user choose manual WLAN entry or WPS for the gateway connection. Each choice logs an
 * analytics event, stores isWps in the shared networkConfigData and navigates to the matching step
 * with that data and flowInfo.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import android.view.View
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class DecisionWpsOrManualWifiConfigFragment : DecisionBaseFragment() {
    override fun bindContent() {
        viewBinding.description.text = getString(R.string.ti_setupwizVR920Wlan_description_label)

        // Manual
        viewBinding.firstOption.image.setImageResource(R.drawable.ic_wifi_manual)
        viewBinding.firstOption.label.text = getString(R.string.ti_setupwizVR920Wlan_descriptionA_label)
        viewBinding.firstOption.label.visibility = View.VISIBLE
        viewBinding.firstOption.button.setOnClickListener { onManualWifiClick() }

        // WPS
        viewBinding.secondOption.image.setImageResource(R.drawable.ic_wifi_wps)
        viewBinding.secondOption.label.text = getString(R.string.ti_setupwizVR920Wlan_descriptionB_label)
        viewBinding.secondOption.label.visibility = View.VISIBLE
        viewBinding.secondOption.button.setOnClickListener { onWpsClick() }
    }

    private fun onManualWifiClick() {
        // The event is tracked before the flag is set and before navigation, so it is logged even
        // when no nav controller is found and navigation is skipped.
        AnalyticsTracker.trackEvent("android_open_manual_wifi_config", null)

        navArgs.networkConfigData.isWps = false
        findNavControllerOrNull()?.navigate(DecisionWpsOrManualWifiConfigFragmentDirections.toManualWifi(navArgs.networkConfigData, navArgs.flowInfo))
    }

    private fun onWpsClick() {
        AnalyticsTracker.trackEvent("android_open_wps", null)

        // The flag is written before navigate so that the next screen receives the choice inside
        // networkConfigData.
        navArgs.networkConfigData.isWps = true
        findNavControllerOrNull()?.navigate(DecisionWpsOrManualWifiConfigFragmentDirections.toWps(navArgs.networkConfigData, navArgs.flowInfo))
    }
}
