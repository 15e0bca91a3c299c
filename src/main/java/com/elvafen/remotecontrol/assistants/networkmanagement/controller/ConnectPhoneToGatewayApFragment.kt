/*
 * Gets the phone onto the gateway's Wi-Fi access point as one step of a setup assistant, falling
 * back to a manual network list when automatic connection cannot proceed. Each time the fragment
 * starts, it checks location and Wi-Fi permissions and asks GatewayConnectionManager to connect,
 * passing success and error callbacks. Success navigates to the next step. Errors are turned into
 * dialogs, automatic retries, or the manual list step. The fields connecting, autoConnect and
 * retryCount are shared by all these paths, and dialog buttons in ErrorActivity report back
 * through onActivityResult as string keys.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CHANGE_WIFI_STATE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.onboarding.WifiNetwork
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.assistants.closeAssistant
import com.elvafen.remotecontrol.assistants.networkmanagement.GatewayConnectionManager
import com.elvafen.remotecontrol.assistants.networkmanagement.ItemSpacingDecoration
import com.elvafen.remotecontrol.assistants.networkmanagement.NetworkListAdapter
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectToGwApError
import com.elvafen.remotecontrol.global.ErrorActivity
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.android.mobildialog3.databinding.ConnectPhoneToGatewayApBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.elvafen.remotecontrol.utils.FragmentNavigation

class ConnectPhoneToGatewayApFragment : AssistantBaseFragment(), NetworkListAdapter.OnNetworkClickListener {

    companion object {
        private val TAG = LogTags.getTag(this)
    }

    private lateinit var viewBinding: ConnectPhoneToGatewayApBinding
    /**
     * backAllowed is a constant true, so backPressEnabled never blocks the back button here.
     */
    private val backAllowed = true
    override val backPressEnabled: Boolean
        get() = backAllowed

    /**
     * configHolder from the navigation arguments is passed to every GatewayConnectionManager call
     * and forwarded to the next step, so it carries state across the assistant.
     */
    private val args by navArgs<ConnectPhoneToGatewayApFragmentArgs>()
    /**
     * This same list instance is handed to NetworkListAdapter, so it is mutated in place rather
     * than replaced.
     */
    private val networks: ArrayList<WifiNetwork> = ArrayList()
    /**
     * Stays true until the user closes the wizard or an SSID or serial-number error switches to
     * manual selection; it decides which flow a permission result resumes.
     */
    private var autoConnect = true
    /**
     * Only ever incremented, so the cap in onConnectFailed counts failures across the whole
     * lifetime of this fragment instance.
     */
    private var retryCount: Int = 0
    /**
     * Set while a connect attempt is outstanding so that onStart, taps and permission results
     * cannot start a second parallel attempt.
     */
    private var connecting: Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult")
        // The keys are the button keys passed to ErrorActivity.show in this class; a missing extra
        // or unlisted key does nothing.
        when (data?.getStringExtra("EXTRA_USER_CLICKED_BUTTON_KEY")) {
            "ERROR_NO_WIFI_ACTIVE" -> {
            }
            "REQUEST_PERMISSIONS_FOR_AUTO_CONNECT" -> {
                // triggeredByUser = true skips the rationale dialog the user just answered, so
                // missing permissions go straight to the system request.
                if (ensurePermissions("REQUEST_PERMISSIONS_FOR_AUTO_CONNECT", triggeredByUser = true)) {
                    connectToGateway()
                }
            }
            "REQUEST_PERMISSIONS_FOR_SCAN_NETWORKS" -> {
                if (ensurePermissions("REQUEST_PERMISSIONS_FOR_SCAN_NETWORKS", triggeredByUser = true)) {
                    scanNetworks()
                }
            }
            "CLOSE_WIZARD" -> {
                autoConnect = false
                // autoConnect is cleared first so that a later onStart does not start a new
                // connection attempt.
                closeAssistant(this, args.configHolder)
            }
            "RETRY_CONNECT_TO_GW_AP" -> {
            }
            "UNKNOWN_ERROR" -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = ConnectPhoneToGatewayApBinding.inflate(inflater, container, false)
        setupRecyclerView()
        viewBinding.animationView.playAnimation()

        // The observer is tied to viewLifecycleOwner, so it stops with the view. Each emission
        // replaces the whole list and ends any spinner or pending state; a null emission leaves
        // the list empty.
        GatewayConnectionManager.getAvailableNetworks().observe(viewLifecycleOwner) {
            stopLoadingAnimation()
            connecting = false
            networks.clear()
            if (it != null) {
                networks.addAll(it)
            }
            // Because the adapter shares the networks list, notifying it is enough to show the new
            // contents.
            viewBinding.wifiSetupStep.networkList.adapter?.notifyDataSetChanged()
        }

        viewBinding.wifiSetupStep.refreshButton.setOnClickListener {
            if (ensurePermissions("REQUEST_PERMISSIONS_FOR_SCAN_NETWORKS")) {
                scanNetworks()
            }
        }

        return viewBinding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "onRequestPermissionsResult")

        // Both flows request permissions with the same request code, so autoConnect rather than
        // requestCode chooses which one to resume after the system dialog.
        if (autoConnect) {
            if (ensurePermissions("REQUEST_PERMISSIONS_FOR_AUTO_CONNECT")) {
                connectToGateway()
            }
        } else {
            if (ensurePermissions("REQUEST_PERMISSIONS_FOR_SCAN_NETWORKS")) {
                scanNetworks()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
        // onStart also runs again after returning from ErrorActivity or the permission dialog; the
        // connecting guard keeps that from duplicating an attempt.
        if (autoConnect) {
            if (ensurePermissions("REQUEST_PERMISSIONS_FOR_AUTO_CONNECT")) {
                connectToGateway()
            }
        }
    }

    override fun onNetworkClicked(network: WifiNetwork) {
        Log.d(TAG, "onNetworkClicked")
        startLoadingAnimation()
        // The chosen SSID is written into the shared configHolder, which connectToGateway then
        // passes to the manager.
        args.configHolder.userChosenGwSsid = network.ssid
        connectToGateway()
    }

    private fun scanNetworks() {
        startLoadingAnimation()
        // The spinner started here is stopped by the available-networks observer when results
        // arrive.
        GatewayConnectionManager.startWifiScan(args.configHolder)
    }

    /**
     * Hides the automatic-connection view and shows the manual list as step 1, then scans
     * immediately if permissions allow.
     */
    private fun showWifiSetupStep() {
        viewBinding.autoConnectStep.visibility = View.GONE
        viewBinding.wifiSetupStep.stepContainer.visibility = View.VISIBLE
        viewBinding.wifiSetupStep.descriptionText.text =
            getString(R.string.ti_setupwizNetwork_view_descriptionBoxWifi_label)
        viewBinding.wifiSetupStep.hintView.visibility = View.GONE
        viewBinding.wifiSetupStep.stepIndicator.setStep(1)

        if (ensurePermissions("REQUEST_PERMISSIONS_FOR_SCAN_NETWORKS")) {
            scanNetworks()
        }
    }

    private fun showNoWifiError() {
        val wifiNotActiveTitleText =
            StringResources.getStringForTi(R.string.ti_setupwizVR900WlanInst_alert_noWifi_title)
        val wifiNotActiveDescriptionText =
            StringResources.getStringForTi(R.string.ti_setupwizVR900WlanInst_alert_noWifi_message)
        ErrorActivity.show(
            wifiNotActiveTitleText,
            wifiNotActiveDescriptionText,
            hashMapOf(
                "ERROR_NO_WIFI_ACTIVE" to StringResources.getStringForTi(R.string.ti_shared_alert_ok_button)
            )
        )
    }

    /**
     * Offers retry and close buttons, and the keys are handled in onActivityResult.
     */
    private fun showUnknownError() {
        val title = StringResources.getStringForTi(R.string.ti_shared_alert_unknown_error_title)
        val description =
            StringResources.getStringForTi(R.string.ti_shared_alert_unknown_error_message) +
                    "\n\n" + StringResources.getStringForTi(R.string.ti_shared_contact_us)
        ErrorActivity.show(
            title,
            description,
            hashMapOf(
                "RETRY_CONNECT_TO_GW_AP" to StringResources.getStringForTi(R.string.ti_rbrwizError_view_retry_button),
                "CLOSE_WIZARD" to StringResources.getStringForTi(R.string.ti_shared_alert_close_button)
            )
        )
    }

    private fun startLoadingAnimation() {
        val anim = AnimationUtils.loadAnimation(
            requireContext(),
            R.anim.anim_infinite_rotation_counterclock
        )
        viewBinding.wifiSetupStep.refreshButton.startAnimation(anim)
    }

    private fun stopLoadingAnimation() {
        viewBinding.wifiSetupStep.refreshButton.clearAnimation()
    }

    /**
     * Returns true only when all three permissions are granted. Otherwise it either shows a
     * rationale dialog or requests the missing permissions directly, and returns false in both
     * cases. In the dialog case, the OK key is permissionsForWhat, so onActivityResult resumes the
     * same flow. Example: coarse location granted, fine location and CHANGE_WIFI_STATE missing, no
     * rationale needed leads to a request for just those two with code 200.
     */
    private fun ensurePermissions(
        permissionsForWhat: String,
        triggeredByUser: Boolean = false
    ): Boolean {
        var showPermissionRationale = false
        val missingPermissions = ArrayList<String>()

        for (permission in listOf(
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION,
            CHANGE_WIFI_STATE
        )) {
            if (ContextCompat.checkSelfPermission(requireActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "permission $permission missing")
                // One permission needing a rationale is enough to show the dialog for the whole
                // set.
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                    Log.d(TAG, "show permission rationale for permission $permission")
                    showPermissionRationale = true
                }
                missingPermissions.add(permission)
            }
        }

        if (missingPermissions.isEmpty()) {
            Log.d(TAG, "all required permissions granted")
            return true
        }

        // A user-triggered call means the rationale was already seen, so the system request is
        // made instead of showing the dialog again.
        if (showPermissionRationale && !triggeredByUser) {
            Log.d(TAG, "show permission rationale")

            ErrorActivity.show(
                StringResources.getStringForTi(R.string.ti_shared_alert_requestError_title),
                StringResources.getStringForTi(R.string.ti_setupwizSearchVR900_alert_locPermission_message),
                hashMapOf(
                    permissionsForWhat to StringResources.getStringForTi(R.string.ti_shared_alert_ok_button),
                    "CLOSE_WIZARD" to StringResources.getStringForTi(R.string.ti_shared_alert_close_button)
                )
            )
        }
        else {
            Log.d(TAG, "don't show permission rationale, just request permissions")
            requestPermissions(
                missingPermissions.toTypedArray(),
                200
            )
        }

        return false
    }

    private fun connectToGateway() {
        // A second call while an attempt is running is only logged; the flag is cleared by either
        // handler or by a network list update.
        if (!connecting) {
            connecting = true
            startLoadingAnimation()
            GatewayConnectionManager.connectToGatewayAp(
                args.configHolder,
                successHandler,
                errorHandler
            )
        }
        else {
            Log.d(TAG, "connection attempt is already running")
        }
    }

    /**
     * Each call launches in a fresh scope on the main dispatcher that is not tied to the fragment
     * lifecycle, so it must check attachment itself before touching views.
     */
    private val errorHandler: (error: ConnectToGwApError) -> Job = {
        CoroutineScope(Dispatchers.Main).launch {
            // The flag is reset before the attachment check, so a detached fragment does not leave
            // later attempts blocked.
            connecting = false
            if (!isAdded || view == null) return@launch
            stopLoadingAnimation()

            when (it) {
                ConnectToGwApError.SMARTPHONE_WIFI_NOT_ACTIVE -> {
                    showNoWifiError()
                }
                // These errors cannot be fixed by retrying, so the user picks the network by hand.
                // Clearing autoConnect makes later permission results scan instead of connect.
                ConnectToGwApError.SSID_NOT_DEFINED, ConnectToGwApError.COULD_NOT_VERIFY_SERIAL_NUMBER -> {
                    showWifiSetupStep()
                    autoConnect = false
                }
                // Only these errors count toward the automatic retry limit; any other value shows
                // the generic error dialog.
                ConnectToGwApError.TIMEOUT_REACHED, ConnectToGwApError.HTTP_SERVICE_FAILURE, ConnectToGwApError.PHONE_CONNECTED_TO_WRONG_WLAN -> {
                    onConnectFailed(it)
                }
                else -> {
                    showUnknownError()
                }
            }

        }
    }

    /**
     * On the main dispatcher, clears the pending flag and moves to the next step with the same
     * configHolder and entry point.
     */
    private val successHandler: () -> Job = {
        CoroutineScope(Dispatchers.Main).launch {
            Logger.error(
                TAG,
                "Successfully connected to gateway AP"
            )

            connecting = false
            try {
                // A null controller means no navigation happens. Exceptions from finding the
                // controller or navigating are logged instead of propagating out of the coroutine.
                val controller = FragmentNavigation.findNavController(this@ConnectPhoneToGatewayApFragment)
                controller?.navigate(
                    ConnectPhoneToGatewayApFragmentDirections.toNextStep(args.configHolder, args.entryPoint)
                )
            } catch (e: Exception) {
                Log.e(LogTags.getTag(this), "cannot navigate to next step", e)
            }
        }
    }

    private fun onConnectFailed(error: ConnectToGwApError) {
        Log.w(TAG, "could not connect to GW: ${error.name}")
        // With the check before the increment, retries run for counts 1 through 5, so there are at
        // most six attempts in total including the first. A retry calls the manager directly,
        // bypassing connectToGateway, and restarts immediately with no delay.
        if (retryCount < 5) {
            retryCount++
            Log.d(TAG, "start retry #$retryCount for connect to GW AP")
            connecting = true
            GatewayConnectionManager.connectToGatewayAp(
                args.configHolder,
                successHandler,
                errorHandler
            )
        } else if (activity != null) {
            val title = getString(R.string.ti_setupwizSearchVR900_alert_boxNotFound_title)
            val description = String.format(
                getString(R.string.ti_setupwizSearchVR900_alert_boxNotFound_message),
                args.configHolder.serialNumber
            )
            ErrorActivity.show(
                title,
                description,
                hashMapOf(
                    "RETRY_CONNECT_TO_GW_AP" to StringResources.getStringForTi(R.string.ti_rbrwizError_view_retry_button),
                    "CLOSE_WIZARD" to StringResources.getStringForTi(R.string.ti_shared_alert_close_button)
                )
            )
        }
    }

    private fun setupRecyclerView() {
        // The fragment itself is the click listener, so taps arrive in onNetworkClicked.
        val networkListAdapter = NetworkListAdapter(networks, this)
        viewBinding.wifiSetupStep.networkList.adapter = networkListAdapter
        viewBinding.wifiSetupStep.networkList.layoutManager = LinearLayoutManager(requireContext())
        val itemDecoration = ItemSpacingDecoration(requireContext())
        viewBinding.wifiSetupStep.networkList.addItemDecoration(itemDecoration)
    }
}
