/*
 * Shows a facility's network details and offers three actions: configure the network, or open the
 * LAN or Wi-Fi guide. onCreateView inflates the binding, wires the buttons and observes the view
 * model's facility. Each emission is stored in a field and then bound on the UI thread. The
 * configure button reads that same field for its navigation arguments, so it does nothing until a
 * non-null facility has arrived. The guide buttons start a web view activity and pass it two
 * string keys as extras.
 */
package com.elvafen.remotecontrol.settings.network

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.onboarding.WizWebviewActivity
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.assistants.networkmanagement.NetworkConfigDataHolder
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.enums.SupportedBrand
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.NetworkConnectionSettingsBinding
import com.elvafen.remotecontrol.utils.findNavController
import kotlin.NoWhenBranchMatchedException

class NetworkConnectionSettingsFragment : Fragment() {

    /**
     * Created lazily and scoped to this fragment, so the first access in onCreateView creates it.
     */
    private val viewModel: FacilityViewModel by viewModels()
    private lateinit var viewBinding: NetworkConnectionSettingsBinding
    /**
     * Latest facility seen by the observer. While it is null, binding and navigation are skipped.
     */
    private var facility: Facility? = null

    private fun navigateToNetworkConfig() {
        // A null facility means no navigation. The Ethernet MAC address is passed as it is, even
        // when null.
        facility?.let { facility ->
            findNavController()?.navigate(
                NetworkConnectionSettingsFragmentDirections.actionToNetworkConfig(
                    NetworkConfigDataHolder(
                        facility.serialNumber,
                        facility.macAddressEthernet
                    )
                )
            )
        }
    }

    /**
     * The field must be set before updateUi, because bindFacilityData reads the field and not this
     * parameter. A null emission leaves the views showing the previous data.
     */
    private fun onFacilityChanged(facility: Facility?) {
        this.facility = facility
        updateUi()
    }

    private fun setupClickListeners() {
        viewBinding.btnConfigure.setOnClickListener(::onConfigureClick)
        viewBinding.btnLanGuide.setOnClickListener(::onLanGuideClick)
        viewBinding.btnWifiGuide.setOnClickListener(::onWifiGuideClick)
    }

    /**
     * The unused View parameter lets these methods match the click listener's signature as method
     * references.
     */
    private fun onConfigureClick(@Suppress("UNUSED_PARAMETER") view: View) {
        navigateToNetworkConfig()
    }

    private fun onLanGuideClick(@Suppress("UNUSED_PARAMETER") view: View) {
        openWebGuide(
            contentTi = "ti_networkConnectionSettingsLanGuide_view_text_html",
            titleTi = "ti_networkConnectionSettingsLanGuide_header_title"
        )
    }

    private fun onWifiGuideClick(@Suppress("UNUSED_PARAMETER") view: View) {
        openWebGuide(
            contentTi = "ti_networkConnectionSettingsWifiGuide_view_text_html",
            titleTi = "ti_networkConnectionSettingsWifiGuide_header_title"
        )
    }

    private fun openWebGuide(contentTi: String, titleTi: String) {
        // The two keys are put in the extras unchanged; no text is resolved in this fragment.
        val intent = Intent(context, WizWebviewActivity::class.java)
        intent.putExtra("webview_content_ti", contentTi)
        intent.putExtra("webview_title_ti", titleTi)
        startActivity(intent)
    }

    private fun updateUi() {
        // If the fragment is not attached, activity is null and the rebind is skipped.
        activity?.runOnUiThread(::bindFacilityData)
    }

    private fun bindFacilityData() {
        facility?.let { facility ->
            viewBinding.txvBoxStatus.text = StringResources.getStringForTi(
                when {
                    facility.isOffline -> R.string.ti_networkConnectionSettings_view_boxStatus_label_offline
                    facility.isUpdating == true -> R.string.ti_networkConnectionSettings_view_boxStatus_label_update_pending
                    else -> R.string.ti_networkConnectionSettings_view_boxStatus_label_online
                }
            )

            viewBinding.txvSerialNumber.text = getString(
                R.string.ti_networkConnectionSettings_view_serialNumber_label,
                facility.serialNumber
            )

            viewBinding.txvFirmware.text = getString(
                R.string.ti_networkConnectionSettings_view_firmware_label,
                facility.firmwareVersion ?: "-"
            )

            // Each MAC address shows or hides together with its label view: both are shown when
            // the value is present, and both are hidden when it is null.
            facility.macAddressEthernet?.run {
                viewBinding.txvMacLan.text = this
                ViewUtils.show(viewBinding.txvMacLan, viewBinding.txvMacLanText)
            } ?: run { ViewUtils.hide(viewBinding.txvMacLan, viewBinding.txvMacLanText) }

            facility.macAddressWlanAp?.run {
                viewBinding.txvMacWlanAp.text = this
                ViewUtils.show(viewBinding.txvMacWlanAp, viewBinding.txvMacWlanApText)
            } ?: run { ViewUtils.hide(viewBinding.txvMacWlanAp, viewBinding.txvMacWlanApText) }

            facility.macAddressWlanClient?.run {
                viewBinding.txvMacWlanClient.text = this
                ViewUtils.show(viewBinding.txvMacWlanClient, viewBinding.txvMacWlanClientText)
            } ?: run { ViewUtils.hide(viewBinding.txvMacWlanClient, viewBinding.txvMacWlanClientText) }

            // A null gateway type shows "-". For brands other than RED_BRAND_COMPATIBLE, the enum
            // name is shown as it is, so VR900 shows "VR900". For that brand, only VR900, VR920
            // and VR921 map to text, and any other type throws NoWhenBranchMatchedException.
            viewBinding.txvGatewayType.text = facility.gatewayType?.let { gatewayType ->
                if (facility.supportedBrand != SupportedBrand.RED_BRAND_COMPATIBLE) {
                    gatewayType.name
                } else {
                    StringResources.getStringForTi(
                        when (gatewayType) {
                            GatewayType.VR900 -> R.string.ti_red_brand_setupwizHeaterConnection_alert_vr900_button
                            GatewayType.VR920 -> R.string.ti_red_brand_setupwizHeaterConnection_alert_vr920_button
                            GatewayType.VR921 -> R.string.ti_red_brand_setupwizHeaterConnection_alert_vr921_button
                            else -> throw NoWhenBranchMatchedException()
                        }
                    )
                }
            } ?: "-"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = NetworkConnectionSettingsBinding.inflate(inflater)
        setupClickListeners()
        // Observing with viewLifecycleOwner stops callbacks once the view is destroyed. The
        // binding is assigned above first because every callback writes to it.
        viewModel.facility.observe(viewLifecycleOwner, ::onFacilityChanged)
        return viewBinding.root
    }

}
