/*
 * Identifies a device to add from its serial number (SGTIN). The number comes from a QR scan
 * result, from a navigation argument, or is typed on a separate screen. Valid input has a type
 * code read from its bits. Unknown codes open a three-button dialog where the user picks
 * thermostat, valve or repeater. A per-type device count from the view model is then checked on a
 * background coroutine, and the flow either shows a limit message or navigates to the device
 * screen. The camera path asks for permission first and starts the scanner only once it is
 * granted.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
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
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.CameraScannerHelper
import com.elvafen.android.mobildialog3.utils.PasswordStrengthChecker
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import com.elvafen.remotecontrol.viewmodel.RbrAssistantViewModel
import com.elvafen.android.mobildialog3.databinding.FragmentRbrRequestSgtinBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.elvafen.android.mobildialog3.utils.MessageHelper

class RbrRequestSgtinFragment : AssistantBaseFragment() {

    /**
     * Constant true and read only by backPressEnabled, so back press is always enabled for this
     * screen.
     */
    private val usesToolbar = true
    private lateinit var viewBinding: FragmentRbrRequestSgtinBinding

    /**
     * Fragment-scoped view model, used here only to count existing modules of a given type for the
     * limit check.
     */
    private val viewModel: RbrAssistantViewModel by viewModels()

    /**
     * Supplies an optional module and an optional serialNumber; the module is forwarded both to
     * the serial input screen and to the device screen.
     */
    private val navArgs: RbrRequestSgtinFragmentArgs by navArgs()

    /**
     * Dereferences the lateinit viewBinding, so it must only run after onCreateView has inflated
     * it.
     */
    private fun bindViews() {
        viewBinding.title.text = getString(R.string.ti_rbrwizIdentifyDeviceScan_view_title_label)
        viewBinding.description.text = getString(R.string.ti_rbrwizIdentifyDeviceScan_view_description_label)

        viewBinding.image.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.wiz_identification_qrcode
            )
        )

        viewBinding.stepView.step = 1

        viewBinding.title.visibility = View.VISIBLE

        viewBinding.scanButtonLayout.button.text =
            getString(R.string.ti_rbrwizIdentifyDeviceScan_view_scan_button)
        viewBinding.serialNumberButton.text =
            getString(R.string.ti_rbrwizIdentifyDeviceScan_view_orTypeInSerialNumber_button)

        viewBinding.scanButtonLayout.button.setOnClickListener {
            onScanButtonClicked()
        }

        viewBinding.serialNumberButton.setOnClickListener {
            onSerialNumberButtonClicked()
        }
    }

    private fun onScanButtonClicked() {
        requestCameraPermission()
    }

    private fun onSerialNumberButtonClicked() {
        openSerialNumberInput()
    }

    private fun checkDevicePerFacilityLimitsAndContinue(
        sgtin: String,
        type: HmipDeviceType
    ) {
        // The count query runs on the IO dispatcher; every UI call and navigation below switches
        // back to Main, since views and NavController must be touched on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            if (isFacilityLimitForDeviceTypeReached(type)) {
                withContext(Dispatchers.Main) {
                    // The message key comes from getLimitMessageKeyFor; the two numbers are passed
                    // through unchanged.
                    MessageHelper.showMessage(
                        activity,
                        getLimitMessageKeyFor(type),
                        2012,
                        -1
                    )
                }
            } else {
                withContext(Dispatchers.Main) {
                    // Repeaters always use actionToDevice without a module, even when
                    // navArgs.module is set; only other types branch on the module argument.
                    if (type == HmipDeviceType.REPEATER) {
                        findNavControllerOrNull()?.navigate(
                            RbrRequestSgtinFragmentDirections.actionToDevice(
                                HmipDevice(
                                    "",
                                    sgtin,
                                    type,
                                    isBatteryLow = false,
                                    isOutOfReach = false
                                )
                            )
                        )
                    } else if (navArgs.module != null) {
                        // Reads navArgs.module again inside let so the module value is non-null
                        // when passed to actionToDevice.
                        navArgs.module?.let { module ->
                            findNavControllerOrNull()?.navigate(
                                RbrRequestSgtinFragmentDirections.actionToDevice(
                                    HmipDevice(
                                        "",
                                        sgtin,
                                        type,
                                        isBatteryLow = false,
                                        isOutOfReach = false
                                    ), module
                                )
                            )
                        }
                    } else {
                        findNavControllerOrNull()?.navigate(
                            RbrRequestSgtinFragmentDirections.actionToDeviceWithoutModule(
                                HmipDevice(
                                    "",
                                    sgtin,
                                    type,
                                    isBatteryLow = false,
                                    isOutOfReach = false
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    private fun onSerialNumberReceived(serialNumber: String?) {
        // A null serial fails here and gets the wrong-serial alert; the null check also
        // smart-casts the value to String for processSerialNumber.
        if (PasswordStrengthChecker.isValid(serialNumber) && serialNumber != null) {
            processSerialNumber(serialNumber)
        } else {
            AlertUtil.showSimpleAlert(
                title = getString(R.string.ti_shared_alert_requestError_title),
                message = getString(R.string.ti_rbrwizIdentifyDevice_alert_wrongSerial_message)
            )
        }
    }

    private fun processSerialNumber(serialNumber: String) {
        // A known type code skips the dialog and goes straight to the limit check; an unknown one
        // lets the user pick the type manually.
        val deviceType = getDeviceTypeFromSgtin(serialNumber)
        if (deviceType == null) {
            showUnknownDeviceTypeDialog(serialNumber)
        } else {
            checkDevicePerFacilityLimitsAndContinue(serialNumber, deviceType)
        }
    }

    private fun getLimitMessageKeyFor(deviceType: HmipDeviceType): String {
        // Used as an expression over the enum, so adding a HmipDeviceType value makes this fail to
        // compile until a key is added.
        return when (deviceType) {
            HmipDeviceType.VALVE -> "MAX_NUMBER_OF_VALVES_PER_FACILITY_REACHED"
            HmipDeviceType.THERMOSTAT -> "MAX_NUMBER_OF_THERMOSTATS_PER_FACILITY_REACHED"
            HmipDeviceType.REPEATER -> "MAX_NUMBER_OF_REPEATERS_PER_SYSTEM_REACHED"
        }
    }

    private fun getDeviceTypeFromSgtin(sgtin: String): HmipDeviceType? {
        // Everything from index 9 on must parse as a base-16 signed Long; a shorter string or
        // non-hex characters make substring or toLong throw.
        val myDeviceTypeHex = sgtin.substring(9)
        val longCode = myDeviceTypeHex.toLong(16)
        // Shifts off the low 38 bits and keeps the next 20. Example: a tail whose value is 8 shl
        // 38 gives typeCode 8, which maps to REPEATER below.
        val bits20 = longCode shr 38 and 0x000FFFFF
        val typeCode = bits20.toInt()
        return when (typeCode) {
            //Repeaters
            8, 132, 11, 139, 140, 141 -> HmipDeviceType.REPEATER
            //Valves
            40, 79, 14, 334 -> HmipDeviceType.VALVE
            //Thermostats
            42, 12 -> HmipDeviceType.THERMOSTAT
            else -> null
        }
    }

    private suspend fun isFacilityLimitForDeviceTypeReached(deviceType: HmipDeviceType): Boolean {
        // Suspends on the view model query, so it must be called from a coroutine, as
        // checkDevicePerFacilityLimitsAndContinue does.
        val numberOfDevicesWithThisType = viewModel.getNumberOfModulesWithHmipType(deviceType)
        // Allowed counts are below 5 repeaters, 12 thermostats or 20 valves. Example: with 12
        // thermostats already present, no branch matches, the result is true and the limit message
        // is shown.
        return when {
            deviceType == HmipDeviceType.REPEATER && numberOfDevicesWithThisType < 5 -> false
            deviceType == HmipDeviceType.THERMOSTAT && numberOfDevicesWithThisType < 12 -> false
            deviceType == HmipDeviceType.VALVE && numberOfDevicesWithThisType < 20 -> false
            else -> true
        }
    }

    private fun openSerialNumberInput() {
        // Passes the current module, possibly null, on to the serial number input screen.
        findNavControllerOrNull()?.navigate(RbrRequestSgtinFragmentDirections.actionSerialNumber(navArgs.module))
    }

    private fun requestCameraPermission() {
        // With permission already granted the scanner starts immediately; otherwise the result
        // arrives in onRequestPermissionsResult, which starts the scanner there.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Start qr code scanner
            CameraScannerHelper.start(activity, true)
        } else {
            // Request a permission
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.CAMERA),
                CAMERA_REQUEST_CODE
            )
        }
    }

    private fun showUnknownDeviceTypeDialog(sgtin: String) {
        val bundle = Bundle()
        // Logs the unrecognised serial number with the analytics event before asking the user for
        // the type.
        bundle.putString("serialnumber_of_device", sgtin)
        AnalyticsTracker.trackEvent("device_sgtin_unknown", bundle)

        // Positive, negative and neutral buttons stand for thermostat, valve and repeater,
        // matching the mapping in onDeviceTypeChosen.
        AlertUtil.showTwoButtonDialog(
            title = getString(R.string.ti_shared_alert_requestError_title),
            message = getString(R.string.ti_rbrwizIdentifyDevice_alert_noDeviceType_message),
            positiveText = getString(R.string.ti_rbrwizIdentifyDevice_alert_thermostat_button),
            negativeText = getString(R.string.ti_rbrwizIdentifyDevice_alert_valve_button),
            neutralText = getString(R.string.ti_rbrwizIdentifyDevice_alert_repeater_button),
            listener = { dialog, which -> onDeviceTypeChosen(sgtin, which)}
        )
    }

    private fun onDeviceTypeChosen(sgtin: String, which: Int) {
        // Any other button value, such as a cancel without a button, matches no branch and does
        // nothing.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                checkDevicePerFacilityLimitsAndContinue(
                    sgtin,
                    HmipDeviceType.THERMOSTAT
                )
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                checkDevicePerFacilityLimitsAndContinue(
                    sgtin,
                    HmipDeviceType.VALVE
                )
            }

            DialogInterface.BUTTON_NEUTRAL -> {
                checkDevicePerFacilityLimitsAndContinue(
                    sgtin,
                    HmipDeviceType.REPEATER
                )
            }
        }
    }

    /**
     * Only successful results with QR_CODE_RESULT_REQUEST are handled; the scanned text is read
     * from the serial_number extra, and a missing extra becomes null, which onSerialNumberReceived
     * rejects.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                QR_CODE_RESULT_REQUEST -> {
                    val serialNumber = data?.getStringExtra("serial_number")
                    onSerialNumberReceived(serialNumber)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the fragment framework attaches the
        // returned root.
        viewBinding = FragmentRbrRequestSgtinBinding.inflate(inflater, container, false)
        bindViews()
        return viewBinding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The request code is not compared, so any permission result reaching this fragment is
        // treated the same way; all() is true on an empty array, so empty results also start the
        // scanner.
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            CameraScannerHelper.start(activity, true)
        } else {
            // On denial the user only gets an informational dialog whose single button does
            // nothing.
            AlertUtil.showDialogInCoroutine(
                titleString = resources.getString(R.string.ti_setupwizCamera_alert_camerapermission_title),
                errorTextString = resources.getString(R.string.ti_shared_alert_noCameraPermission_text),
                buttonMap = mapOf(
                    resources.getString(R.string.ti_shared_alert_accept_button) to {}
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume while the serialNumber argument is set, so the validation and
        // navigation can run again after returning to this screen.
        navArgs.serialNumber?.let { onSerialNumberReceived(it) }
    }

    override val backPressEnabled: Boolean get() {
        return usesToolbar
    }

    companion object {
        /**
         * Passed to requestPermissions; the result handler does not check it.
         */
        private const val CAMERA_REQUEST_CODE = 1
        /**
         * Request code that onActivityResult matches to identify the scanner result.
         */
        private const val QR_CODE_RESULT_REQUEST = 49374
    }

}
