/*
 * Lets the user scan a code with the camera to fill in a serial number and LAN MAC address, then
 * checks the public facility status for that serial number and navigates according to the answer.
 * A tap on the scan button checks the camera permission and either opens the scanner or asks for
 * the permission. The permission answer arrives in onRequestPermissionsResult and the scan result
 * in onActivityResult. Scanned values are written into the shared navArgs.configuration object,
 * which every navigation from here passes on. viewBinding and loadingButtonAnimationUtil are only
 * set in onCreateView, so any wait-status call must come after it.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.google.zxing.integration.android.IntentIntegrator
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.ButtonHelper
import com.elvafen.android.mobildialog3.utils.ScanHelper
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.assistants.networkmanagement.NetworkConfigDataHolder
import com.elvafen.remotecontrol.viewmodel.RegistrationViewModel
import com.elvafen.android.mobildialog3.databinding.ChooseSerialNumberInputBinding
import com.elvafen.android.mobildialog3.utils.MessageHelper
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChooseSerialNumberInputFragment : AssistantBaseFragment() {
    /**
     * Set in onCreateView; reading it earlier throws because it is lateinit.
     */
    private lateinit var viewBinding: ChooseSerialNumberInputBinding

    private val viewModel: RegistrationViewModel by viewModels()
    private val navArgs: ChooseSerialNumberInputFragmentArgs by navArgs()

    private lateinit var loadingButtonAnimationUtil: ButtonHelper
    /**
     * Passed to the view model as the failure callback; it only clears the loading state and shows
     * no message.
     */
    private val errorHandler: () -> Unit = { resetUserWaitStatus() }


    /**
     * If the permission is already granted, the scanner opens at once. Otherwise the system
     * dialog's answer comes back through onRequestPermissionsResult, which does not look at the
     * request code 1 used here.
     */
    private fun requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            ScanHelper.openScanner(requireActivity(), isBarcodeScanner = false)
        } else {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.CAMERA),
                1
            )
        }
    }

    private fun onScanButtonClick(v: View) {
        requestCameraPermission()
    }

    /**
     * Continue goes straight to the backpack screen with the configuration as it stands and runs
     * no facility check, so serialNumber may still be null if nothing was scanned.
     */
    private fun onContinueButtonClick(v: View) {
        findNavControllerOrNull()?.navigate(
            ChooseSerialNumberInputFragmentDirections.actionToBackpack(
                navArgs.configuration
            )
        )
    }

    private fun requestFacilityStatus() {
        setUserWaitStatus()
        navArgs.configuration.serialNumber?.let { serialNumber ->
            viewModel.getPublicFacilityStatus(serialNumber, { facility, isStatusAvailable ->
                CoroutineScope(Dispatchers.Main).launch {
                    resetUserWaitStatus()

                    // Unavailable means the serial number is already in use. The close button only
                    // dismisses the dialog, so the user stays here and can scan again.
                    if (!isStatusAvailable) {
                        AlertUtil.showDialogWithStringButtons(
                            getString(R.string.ti_shared_alert_requestError_title),
                            getString(R.string.ti_setupwizSerialnumber_alert_serialUsed_message),
                            mapOf(R.string.ti_shared_alert_close_button to {})
                        )
                    } else {
                        // isStatusAvailable == true means the device is available for assigning
                        if (facility.isOffline) {
                            // An offline facility leads to network setup. An online one leads to
                            // the facility screen with the same configuration.
                            navigateToNetworkConfig()
                        } else {
                            findNavControllerOrNull()
                                ?.navigate(
                                    ChooseSerialNumberInputFragmentDirections.actionToFacility(
                                        navArgs.configuration
                                    )
                                )
                        }
                    }
                }
            }, errorHandler)
        }
    }

    /**
     * Both wait-status helpers launch on Main, so errorHandler and the callback can call them from
     * any thread. They toggle the loading animation on the scan button and set the continue
     * button's enabled state to the opposite.
     */
    private fun resetUserWaitStatus() {
        CoroutineScope(Dispatchers.Main).launch {
            loadingButtonAnimationUtil.hideLoading()
            viewBinding.continueButton.isEnabled = true
        }
    }

    private fun setUserWaitStatus() {
        CoroutineScope(Dispatchers.Main).launch {
            loadingButtonAnimationUtil.showLoading()
            viewBinding.continueButton.isEnabled = false
        }
    }

    /**
     * lanMacAddress is handed on as it is and may be null. Only the serial number is guaranteed
     * non-null here.
     */
    private fun navigateToNetworkConfig() {
        // executed only when serialNumber is not null.
        navArgs.configuration.serialNumber?.let { serialNumber ->
            findNavControllerOrNull()
                ?.navigate(
                    ChooseSerialNumberInputFragmentDirections.toNetworkConfig(
                        NetworkConfigDataHolder(
                            serialNumber,
                            navArgs.configuration.lanMacAddress
                        ),
                        navArgs.configuration
                    )
                )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // the request code used by the barcode scanner activity
        if (resultCode == Activity.RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE) {
            navArgs.configuration.also {
                // The extras are written into navArgs.configuration in place, so later navigations
                // carry the scanned values. A missing extra leaves that field null.
                it.serialNumber = data!!.getStringExtra("serial_number")
                it.lanMacAddress = data.getStringExtra("LAN_MAC_ADDRESS")
            }

            requestFacilityStatus()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = ChooseSerialNumberInputBinding.inflate(inflater, container, false)

        // The loading animation therefore shows on the scan button, while setUserWaitStatus
        // disables the continue button.
        loadingButtonAnimationUtil = ButtonHelper(
            viewBinding.scanButtonContainer.button,
            viewBinding.scanButtonContainer.loadingImage,
        )

        viewBinding.scanButtonContainer.button.text = getString(R.string.ti_setupwizScan_view_scan_button)

        viewBinding.scanButtonContainer.button.setOnClickListener { v -> onScanButtonClick(v) }
        viewBinding.continueButton.setOnClickListener { v -> onContinueButtonClick(v) }

        return viewBinding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array, as after an interrupted request, is treated as a denial.
        if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            ScanHelper.openScanner(requireActivity(), isBarcodeScanner = false)
        } else {
            // On denial the scanner stays closed and an alert explains that camera permission is
            // missing. Tapping scan again repeats the permission check.
            MessageHelper.showAlert(
                requireActivity(),
                resources.getString(R.string.ti_setupwizCamera_alert_camerapermission_title),
                resources.getString(R.string.ti_shared_alert_noCameraPermission_text),
                -1,
                R.string.ti_shared_alert_accept_button,
                2345,
                false,
                -1
            )
        }
    }

}
