/*
 * Asks whether the heater is connected by LAN or WLAN and routes to the matching setup step for
 * the gateway type. When the view is created and networkConfigData has no gatewayType yet, the
 * type is requested from PublicRepository by serial number. A null result or a backend error falls
 * back to GatewayTypeUtil's manual selection or exit. Once the type is known, it is stored in
 * networkConfigData and GatewayConnectionManager fetches data for that type. The click handlers
 * set isWlanConnection and branch on the stored type.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.GatewayTypeUtil
import com.elvafen.remotecontrol.assistants.networkmanagement.GatewayConnectionManager
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.repository.PublicRepository
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class DecisionLanOrWlanFragment : DecisionBaseFragment() {
    override val backPressEnabled: Boolean = true

    override fun bindContent() {
        viewBinding.description.text = getString(R.string.ti_setupwizHeaterConnection_view_description_label)

        // LAN
        viewBinding.firstOption.image.setImageResource(R.drawable.wiz_lan_connection)
        viewBinding.firstOption.label.text = getString(R.string.ti_setupwizHeaterConnection_view_descriptionA_label)
        viewBinding.firstOption.label.visibility = View.VISIBLE
        viewBinding.firstOption.button.setOnClickListener { onLanClick() }

        // WLAN
        viewBinding.secondOption.image.setImageResource(R.drawable.wiz_wifi_connection)
        viewBinding.secondOption.label.text = getString(R.string.ti_setupwizHeaterConnection_view_descriptionB_label)
        viewBinding.secondOption.label.visibility = View.VISIBLE
        viewBinding.secondOption.button.setOnClickListener { onWlanClick() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Runs on every view creation; the early return inside stops a second request once a type
        // has been stored.
        getGatewayTypeIfNecessary()

        return view
    }

    private fun getGatewayTypeIfNecessary() {
        if (navArgs.networkConfigData.gatewayType != null) return

        // Both the repository result and manual selection use this, so every path that yields a
        // type stores it and starts fetching gateway data in the same way.
        val continueWithGatewayType: (GatewayType) -> Unit = { gatewayType ->
            navArgs.networkConfigData.gatewayType = gatewayType
            GatewayConnectionManager.fetchGatewayData(gatewayType)
        }

        // A successful response may still carry null; that case goes to manual selection, just as
        // a backend error does.
        val successHandler: (GatewayType?) -> Unit = { gatewayType ->
            if (gatewayType == null) {
                GatewayTypeUtil.selectGatewayTypeManuallyOrExitAssistant(continueWithGatewayType, this)
            } else {
                continueWithGatewayType(gatewayType)
            }
        }

        val backendErrorHandler: () -> Unit = {
            GatewayTypeUtil.selectGatewayTypeManuallyOrExitAssistant(continueWithGatewayType, this)
        }

        PublicRepository.getGatewayType(navArgs.networkConfigData.serialNumber, successHandler, backendErrorHandler)
    }

    private fun onLanClick() {
        navArgs.networkConfigData.isWlanConnection = false

        // Every type except VR921, including a null type, goes to the LAN step. VR921 uses its own
        // step for both LAN and WLAN, while VR900 and VR920 each have a dedicated WLAN step below.
        if (navArgs.networkConfigData.gatewayType != GatewayType.VR921) {
            findNavControllerOrNull()?.navigate(DecisionLanOrWlanFragmentDirections.toLanStep(navArgs.networkConfigData, navArgs.flowInfo))
        } else {
            findNavControllerOrNull()?.navigate(DecisionLanOrWlanFragmentDirections.toVr921Step(navArgs.networkConfigData, navArgs.flowInfo))
        }
    }

    private fun onWlanClick() {
        navArgs.networkConfigData.isWlanConnection = true

        when (navArgs.networkConfigData.gatewayType) {
            GatewayType.VR900 -> findNavControllerOrNull()?.navigate(DecisionLanOrWlanFragmentDirections.toWlanVr900Step(navArgs.networkConfigData, navArgs.flowInfo))
            GatewayType.VR920 -> findNavControllerOrNull()?.navigate(DecisionLanOrWlanFragmentDirections.toWlanVr920Step(navArgs.networkConfigData, navArgs.flowInfo))
            GatewayType.VR921 -> findNavControllerOrNull()?.navigate(DecisionLanOrWlanFragmentDirections.toVr921Step(navArgs.networkConfigData, navArgs.flowInfo))
            else -> {}
        }
    }
}
