/*
 * Shows the Wi-Fi networks the gateway reports, lets the user pick one and passes its SSID on to
 * the connection step. onCreateView builds the list, subscribes to GatewayConnectionManager's
 * scanned networks and then asks the gateway for them. Each delivery goes through updateNetworks,
 * which refills the list the adapter shares, strongest signal first. A tap runs onNetworkClicked,
 * which refuses unencrypted networks, asks about weak ones and otherwise calls openConnectionStep.
 * Request failures go to gatewayConnectionErrorHandler, which opens ErrorActivity with button keys
 * that onActivityResult later matches.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.onboarding.WifiNetwork
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.assistants.closeAssistant
import com.elvafen.remotecontrol.assistants.networkmanagement.GatewayConnectionManager
import com.elvafen.remotecontrol.assistants.networkmanagement.ItemSpacingDecoration
import com.elvafen.remotecontrol.assistants.networkmanagement.NetworkListAdapter
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectToGwApError
import com.elvafen.remotecontrol.global.ErrorActivity
import com.elvafen.android.mobildialog3.databinding.ListNetworksSeenByGwFragmentBinding
import com.elvafen.android.mobildialog3.utils.MessageHelper
import com.elvafen.remotecontrol.utils.FragmentNavigation

class ListNetworksSeenByGwFragment : AssistantBaseFragment(), NetworkListAdapter.OnNetworkClickListener {
    private lateinit var binding: ListNetworksSeenByGwFragmentBinding
    private val args: ListNetworksSeenByGwFragmentArgs by navArgs()
    /**
     * The same list instance is handed to NetworkListAdapter, so updateNetworks must change it in
     * place rather than replace it.
     */
    private val networks: ArrayList<WifiNetwork> = arrayListOf()
    /**
     * Turns a failed gateway request into an error screen; the keys in each button map are the
     * values onActivityResult looks for under EXTRA_USER_CLICKED_BUTTON_KEY.
     */
    private val gatewayConnectionErrorHandler: (ConnectToGwApError) -> Unit = {
        when (it) {
            // Both of these cases get the box-not-found texts with a retry and a close button.
            ConnectToGwApError.HTTP_SERVICE_FAILURE,
            ConnectToGwApError.SMARTPHONE_WIFI_NOT_ACTIVE -> {
                val cancelTitle = StringResources.getStringForTi(R.string.ti_setupwizSearchVR900_alert_boxNotFound_title)
                val cancelText = StringResources.getStringForTi(R.string.ti_setupwizSearchVR900_alert_boxNotFound_message)
                ErrorActivity.show(
                    cancelTitle, cancelText,
                    hashMapOf(
                        "RETRY_CONNECT_TO_GW_AP" to StringResources.getStringForTi(R.string.ti_rbrwizError_view_retry_button),
                        "CLOSE_WIZARD" to StringResources.getStringForTi(R.string.ti_shared_alert_close_button),
                    )
                )
            }
            else -> {
                // Any other error gets a generic message followed by the contact text, with only
                // an OK button.
                val cancelTitle = StringResources.getStringForTi(R.string.ti_shared_alert_unknown_error_title)
                ErrorActivity.show(cancelTitle,
                    "${StringResources.getStringForTi(R.string.ti_shared_alert_unknown_error_message)}\n\n${
                        StringResources.getStringForTi(
                            R.string.ti_shared_contact_us
                        )
                    }",
                    hashMapOf("UNKNOWN_ERROR" to StringResources.getStringForTi(R.string.ti_shared_alert_ok_button))
                )
            }
        }
    }

    private fun openConnectionStep(ssid: String) {
        // Stores the chosen SSID on the setup object, which then travels with the entry point to
        // the next destination.
        args.gatewaySetup.targetWifiSsid = ssid
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(ListNetworksSeenByGwFragmentDirections.actionNetworkSelected(args.gatewaySetup, args.entryPoint))
    }

    private fun setupRecyclerView() {
        val adapter = NetworkListAdapter(networks, this)
        binding.networksRecyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(requireContext())
        binding.networksRecyclerView.layoutManager = layoutManager
        val itemDecoration = ItemSpacingDecoration(requireContext())
        binding.networksRecyclerView.addItemDecoration(itemDecoration)
    }

    /**
     * Reacts to the button pressed on the error screen; a null intent or missing extra does
     * nothing, and only CLOSE_WIZARD has an effect, ending the assistant with the current setup.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val buttonKey = data?.getStringExtra("EXTRA_USER_CLICKED_BUTTON_KEY")

        buttonKey?.let {
            when (it) {
                "UNKNOWN_ERROR" -> {}
                "RETRY_CONNECT_TO_GW_AP" -> {
                }
                "CLOSE_WIZARD" -> closeAssistant(this, args.gatewaySetup)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ListNetworksSeenByGwFragmentBinding.inflate(inflater, container, false)
        setupRecyclerView()
        // Registered before the request below so its result is received; tying it to
        // viewLifecycleOwner stops updates once the view is gone.
        GatewayConnectionManager.getScannedNetworks().observe(viewLifecycleOwner) {
            updateNetworks(it)
        }
        // The success callback is empty because the networks arrive through the observer above.
        GatewayConnectionManager.requestAvailableNetworksFromGateway(args.gatewaySetup, {}, gatewayConnectionErrorHandler)
        binding.retryButton.setOnClickListener {
            onRetryClick(it)
        }
        binding.skipButton.setOnClickListener {
            onSkipClick(it)
        }
        return binding.root
    }

    // Private Methods.

    private fun updateNetworks(networks: List<WifiNetwork>) {
        // Signals -40, -70, -55 end up as -40, -55, -70. The prefix this. is needed because the
        // parameter shadows the field.
        this.networks.clear()
        val sortedNetworks = networks.toMutableList()
        // strongest signal first
        if (sortedNetworks.size > 1) {
            sortedNetworks.sortByDescending { it.signalStrength }
        }
        this.networks.addAll(sortedNetworks)
        binding.networksRecyclerView.adapter!!.notifyDataSetChanged()
    }

    /**
     * Sends the same request with the same error handler; results again come through the observer.
     */
    private fun onRetryClick(view: View) {
        // re-attempt to get networks
        GatewayConnectionManager.requestAvailableNetworksFromGateway(args.gatewaySetup, {}, gatewayConnectionErrorHandler)
    }

    private fun onSkipClick(view: View) {
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(ListNetworksSeenByGwFragmentDirections.actionSkip(args.gatewaySetup, args.entryPoint))
    }

    // NetworkListAdapter.OnNetworkClickListener Callbacks.

    override fun onNetworkClicked(network: WifiNetwork) {
        // Unencrypted networks get an alert, and the method returns without navigating.
        if (!network.isEncrypted) {
            MessageHelper.showAlert(
                requireActivity(),
                getString(R.string.ti_setupwizNetwork_alert_noEncryption_title), getString(R.string.ti_setupwizNetwork_alert_noEncryption_message),
                R.string.ti_shared_alert_ok_button, -1
            )
            return
        }

        // weak signal: ask the user before connecting
        if (network.signalStrength < -60) {
            // A signal below -60, such as -72, opens a yes/no dialog in which only yes continues;
            // -60 or higher, such as -55, goes straight on.
            val title = getString(R.string.ti_weak_wifi_title)
            val message = getString(R.string.ti_weak_wifi_message)
            AlertUtil.showDialogWithStringButtons(title, message, mapOf(R.string.ti_shared_alert_yes_button to { openConnectionStep(network.ssid!!) },
                R.string.ti_shared_alert_no_button to {}))
        } else {
            openConnectionStep(network.ssid!!)
        }
    }
}
