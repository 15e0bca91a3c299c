/*
 * Collects a device serial number, either typed or scanned as a QR code, checks it locally, and
 * then asks a view model for the facility's status to pick the next setup screen. onCreateView
 * inflates the binding, creates the button helper and calls initViews, which connects the text
 * field, next button and scan button. Pressing next runs validateSerial, which stores the text in
 * the navigation-argument configuration and, if valid, calls doApiCalls. The scan button leads
 * through the permission check to the scanner, and the scanner's result is written back into the
 * text field. The binding and the button helper must exist before any listener or callback fires,
 * because both are dereferenced without checks.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.ButtonHelper
import com.elvafen.android.mobildialog3.utils.ScanHelper
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.assistants.networkmanagement.NetworkConfigDataHolder
import com.elvafen.remotecontrol.viewmodel.RegistrationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.elvafen.android.mobildialog3.utils.MessageHelper
import com.elvafen.android.mobildialog3.databinding.FragmentInputSerialManuallyBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class InputSerialManuallyFragment : AssistantBaseFragment() {
    /**
     * Assigned in onCreateView; every other method reads it, so none of them may run before the
     * view is created.
     */
    private lateinit var viewBinding: FragmentInputSerialManuallyBinding

    /**
     * Wraps the next and help buttons; nullable, but every use goes through !!, so it has to be
     * assigned before initViews or any request callback runs.
     */
    private var buttonController: ButtonHelper? = null

    private val registrationViewModel by viewModels<RegistrationViewModel>()

    private val navArgsHolder by navArgs<InputSerialManuallyFragmentArgs>()

    /**
     * Failure callback for getPublicFacilityStatus; it restores the loading state and the scan
     * button on the main dispatcher, the same way the success path does.
     */
    private val errorHandler: () -> Job = {
        CoroutineScope(Dispatchers.Main).launch {
            buttonController!!.hideLoading()
            viewBinding.scanQRButton.isEnabled = true
        }
    }

    /**
     * Shows loading and disables scanning while the lookup runs, so the serial cannot be replaced
     * mid-request; both the result callback and errorHandler undo this.
     */
    private fun doApiCalls() {
        buttonController!!.showLoading()
        viewBinding.scanQRButton.isEnabled = false
        navArgsHolder.configuration.serialNumber?.let {
            // The callback launches on Dispatchers.Main before touching views; success false shows
            // the serial-in-use dialog, success true branches on whether the facility is offline.
            registrationViewModel.getPublicFacilityStatus(it, { facility, success ->
                CoroutineScope(Dispatchers.Main).launch {
                    buttonController!!.hideLoading()
                    viewBinding.scanQRButton.isEnabled = true
                    if (!success) {
                        AlertUtil.showDialogWithStringButtons(
                            getString(R.string.ti_shared_alert_requestError_title),
                            getString(R.string.ti_setupwizSerialnumber_alert_serialUsed_message),
                            mapOf(R.string.ti_shared_alert_close_button to {})
                        )
                    } else {
                        // An offline facility goes to network configuration with a
                        // NetworkConfigDataHolder built from the serial plus the configuration, an
                        // online one goes straight to the connected-facility screen with the
                        // configuration alone.
                        if (facility.isOffline) {
                            navArgsHolder.configuration.serialNumber?.let {
                                findNavControllerOrNull()?.navigate(
                                    InputSerialManuallyFragmentDirections.actionToNetworkConfig(
                                        NetworkConfigDataHolder(it),
                                        navArgsHolder.configuration
                                    )
                                )
                            }
                        } else {
                            findNavControllerOrNull()?.navigate(
                                InputSerialManuallyFragmentDirections.actionToConnectedFacility(navArgsHolder.configuration)
                            )
                        }
                    }
                }
            }, errorHandler)
        }
    }

    private fun validateSerial() {
        // Written into the shared navigation-argument configuration before validation, so
        // doApiCalls and the next screens read the serial from there, not from the text field.
        navArgsHolder.configuration.serialNumber =
            viewBinding.serialET.text
                .toString()

        if (ScanHelper.isValidSerialNumber(navArgsHolder.configuration.serialNumber)) {
            doApiCalls()
        } else {
            AlertUtil.showDialogForIds(
                R.string.ti_shared_alert_requestError_title,
                if (navArgsHolder.configuration.serialNumber.isNullOrEmpty()) {
                    R.string.ti_setupwizSerialnumber_alert_noSerial_message
                } else {
                    R.string.ti_setupwizSerialnumber_alert_wrongSerial_message
                }
            )
        }
    }

    private fun requestCameraPermission() {
        // With the camera already granted the scanner opens at once; otherwise the request is made
        // and onRequestPermissionsResult opens the scanner once access is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CAMERA), RC_CAMERA_PERMISSIONS)
        } else {
            ScanHelper.openScanner(requireActivity(), false)
        }
    }

    private fun initViews() {
        // Next starts disabled; the watcher turns it on only while the text passes the same
        // ScanHelper.isValidSerialNumber check that validateSerial repeats on click.
        buttonController!!.isEnabled = false
        viewBinding.serialET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (ScanHelper.isValidSerialNumber(s.toString()))
                    buttonController!!.isEnabled = true
                else buttonController!!.isEnabled = false
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        viewBinding.serialET.hint = getString(R.string.ti_setupwizSerialnumber_view_serialnumber_text_placeholder)
        viewBinding.buttons.buttonRbrNext.setOnClickListener { validateSerial() }
        viewBinding.scanQRButton.setOnClickListener { requestCameraPermission() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Setting the text from the scanner's serial_number extra also fires the TextWatcher, so
        // the next button's state follows the scanned value.
        if (resultCode == Activity.RESULT_OK && requestCode == QR_SCANNER_RC) {
            val serialNumber = data!!.getStringExtra("serial_number")
            viewBinding.serialET.setText(serialNumber)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        viewBinding = FragmentInputSerialManuallyBinding.inflate(inflater, container, false)

        viewBinding.toolbarLayout.step = 2

        // Created before initViews, because initViews disables the button through it right away.
        buttonController = ButtonHelper(viewBinding.buttons.buttonRbrNext, viewBinding.buttons.buttonRbrHelp)
        viewBinding.buttons.buttonRbrNext.text = getString(R.string.ti_setupwizSerialnumber_view_next_button)

        initViews()

        return viewBinding.root
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read, since requestCameraPermission asks for the camera
        // permission alone.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ScanHelper.openScanner(requireActivity(), false)
        } else {
            MessageHelper.showMessage(
                requireActivity(),
                requireContext().resources.getString(R.string.ti_setupwizCamera_alert_camerapermission_title),
                requireContext().resources.getString(R.string.ti_shared_alert_noCameraPermission_text),
                -1,
                R.string.ti_shared_alert_accept_button
            )
        }
    }

    private companion object {
        /**
         * Request code passed to requestPermissions when asking for camera access.
         */
        const val RC_CAMERA_PERMISSIONS = 1

        // Request code under which the QR scanner returns its result
        const val QR_SCANNER_RC = 49374
    }
}
