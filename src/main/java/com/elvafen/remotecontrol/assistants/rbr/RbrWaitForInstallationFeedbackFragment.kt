/*
 * Shows a waiting screen while the installation status of a device is polled, then moves on to a
 * finish or mounting screen or shows an error message. onCreateView sets a two-minute deadline,
 * adjusts the header for repeaters and starts one polling coroutine, which hands
 * installationStatusReceivedHandler to the view model on each cycle. DONE stops polling, may save
 * a custom room image, and reloads repeaters or rooms before navigating. FAILED or a passed
 * deadline stops polling and shows a message whose result arrives in onActivityResult, where
 * confirming retries the assignment and restarts polling with a fresh deadline, and anything else
 * closes the assistant.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.control.room.DeviceType
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.assistants.closeAssistant
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.HmipInstallationStatus
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.utils.DateTimeUtils
import com.elvafen.remotecontrol.utils.ImagePickerHelper
import com.elvafen.remotecontrol.viewmodel.RbrAssistantViewModel
import com.elvafen.android.mobildialog3.databinding.RbrWaitForInstallationFeedbackBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.elvafen.android.mobildialog3.utils.MessageHelper
import org.threeten.bp.Instant
import org.threeten.bp.temporal.ChronoUnit

class RbrWaitForInstallationFeedbackFragment : AssistantBaseFragment() {

    companion object {
        private val TAG = RbrWaitForInstallationFeedbackFragment::class.java.canonicalName
    }

    override val backPressEnabled = true
    private lateinit var viewBinding: RbrWaitForInstallationFeedbackBinding
    private val navArgs: RbrWaitForInstallationFeedbackFragmentArgs by navArgs()
    /**
     * Holds the string of DeviceType.REPEATER for repeater devices and null otherwise; it is only
     * compared in updateHeaderForDeviceType.
     */
    private var deviceType: String? = null
    /**
     * The single running polling coroutine, or null while stopped; startPolling reuses it and
     * stopPolling cancels and clears it.
     */
    private var pollingJob: Job? = null
    /**
     * Deadline read by every polling cycle; resetTimeout sets it before startPolling, so the
     * lateinit value exists before the job reads it.
     */
    private lateinit var timeoutReachedInstant: Instant
    /**
     * Counts confirmed retries: 0 selects the keyed failure message, 1 or more selects the manual
     * reset text.
     */
    private var retryCount = 0

    private val assistantViewModel: RbrAssistantViewModel by viewModels()

    /**
     * Failed requests leave the deadline unchanged, so repeated errors still end in
     * handleFailedInstallation once two minutes have passed.
     */
    private val installationStatusRequestErrorHandler: () -> Unit = {
        // just try another request on the next polling cycle
    }

    /**
     * Any status other than DONE or FAILED keeps polling going until the deadline.
     */
    private val installationStatusReceivedHandler: (HmipInstallationStatus, Int?) -> Unit =
        { status, newModuleId ->
            when (status) {
                HmipInstallationStatus.DONE -> {
                    handleSuccessfulInstallation(newModuleId)
                }
                HmipInstallationStatus.FAILED -> {
                    handleFailedInstallation()
                }
                else -> {
                    // do nothing
                }
            }
        }

    /**
     * Returns the launched Job to match the () -> Job callback type; navigation is done on the
     * main dispatcher.
     */
    private val continueToFinishScreenAction: () -> Job = {
        Log.d(TAG, "repeater installed successfully, finish assistant")
        CoroutineScope(Dispatchers.Main).launch {
            findNavControllerOrNull()?.navigate(
                RbrWaitForInstallationFeedbackFragmentDirections.actionToFinish(navArgs.device)
            )
        }
    }

    private val continueWithMountingInfoAction: () -> Job = {
        Log.d(TAG, "continue installation process")
        // get matching device and module objects from refreshed facility
        CoroutineScope(Dispatchers.IO).launch {
            val modules = assistantViewModel.getAvailableRooms()
            // first needs a refreshed module with the argument's id, while the device falls back
            // to the navigation argument when no device with its sgtin is found.
            val module = modules.first { m -> m.id == navArgs.module?.id }
            val device = module.hmipDevices
                .firstOrNull { d -> d.sgtin == navArgs.device.sgtin }
                ?: navArgs.device

            // Navigation must happen on the main thread, so the lookup result is handed over from
            // IO.
            withContext(Dispatchers.Main) {
                findNavControllerOrNull()?.navigate(
                    RbrWaitForInstallationFeedbackFragmentDirections
                        .actionToMounting(device, module)
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = RbrWaitForInstallationFeedbackBinding.inflate(inflater, container, false)

        // Must come before startPolling, because the polling job compares against this deadline.
        resetTimeout()
        deviceType = if (navArgs.device.deviceType == HmipDeviceType.REPEATER) {
            DeviceType.REPEATER.toString()
        } else {
            null
        }
        updateHeaderForDeviceType()
        startPolling()

        return viewBinding.root
    }

    private fun updateHeaderForDeviceType() {
        viewBinding.waitingAnimation.playAnimation()

        // Non-repeaters keep the layout's default title, description and step.
        if (DeviceType.REPEATER.toString() == deviceType) {
            viewBinding.titleLabel.text = getString(R.string.ti_rbrwizInstallRoomAndDevice_view_titleRepeater_label)
            viewBinding.descriptionLabel.text = getString(R.string.ti_rbrwizInstallRoomAndDevice_view_descriptionRepeater_label)
            viewBinding.stepIndicator.setStep(2)
        }
    }

    private fun startPolling() {
        // keep the running job if polling is active already
        pollingJob = pollingJob ?: createPollingJob()
        Log.d(TAG, "installation status polling started")
    }

    private fun stopPolling() {
        pollingJob?.cancel("polling stopped")
        pollingJob = null
        Log.d(TAG, "installation status polling stopped")
    }

    private fun createPollingJob(): Job {
        // return existing job in case polling is already running
        return pollingJob ?: CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                Log.d(TAG, "execute requests for polling")
                assistantViewModel.checkInstallationStatus(
                    installationStatusReceivedHandler, installationStatusRequestErrorHandler
                )
                val currentTimeInstant = Instant.now()
                if (currentTimeInstant > timeoutReachedInstant) {
                    handleFailedInstallation()
                }
                delay(3_000)
            }
        }
    }

    private fun handleFailedInstallation() {
        // show an error message; its result (request code 109) is handled in onActivityResult
        CoroutineScope(Dispatchers.Main).launch {
            // The first failure shows the keyed message; after one retry the manual reset text is
            // shown instead, both with request code 109.
            if (retryCount < 1) {
                MessageHelper.showMessageForKey(
                    BaseApplication.context,
                    "INSTALLATIONSTATUS_FAILED",
                    2002,
                    109
                )
            } else {
                MessageHelper.showMessage(
                    BaseApplication.context,
                    getString(R.string.ti_rbrwizInstallRoomAndDevice_view_reset_device_manual),
                    2002,
                    109
                )
            }
        }

        // Stopping here keeps later cycles from raising the failure message again.
        stopPolling()
    }

    private fun handleSuccessfulInstallation(newRoomId: Int?) {
        Log.d(TAG, "handle successful installation")

        // try to save custom image for newly added rooms
        navArgs.module?.let { module ->
            if (module.id == "-1") {
                newRoomId?.let { module.id = newRoomId.toString() }
                if (module.iconId == IconId.CUSTOM) {
                    CoroutineScope(Dispatchers.IO).launch {
                        assistantViewModel.getFacility()?.serialNumber?.let { serialNumber ->
                            navArgs.imageFile?.let { image ->
                                ImagePickerHelper.saveCustomImage(serialNumber, module, image)
                            }
                        }
                    }
                }
            }
        }

        // Polling stops before the refresh so no further status callbacks arrive while navigating.
        stopPolling()

        // Repeaters go straight to the finish screen. Other devices first refresh the rooms to pick
        // up the new module. Success and error both continue the same way.
        if (navArgs.device.deviceType == HmipDeviceType.REPEATER) {
            // Success takes the action wrapped in a lambda and error takes it directly, so both
            // lead to the finish screen.
            assistantViewModel.loadRepeaters(
                { continueToFinishScreenAction() }, continueToFinishScreenAction
            )
        } else {
            // The same action serves success and error, so a failed refresh still tries the
            // mounting screen with the rooms at hand.
            assistantViewModel.refreshRooms(
                continueWithMountingInfoAction, continueWithMountingInfoAction
            )
        }
    }

    private fun resetTimeout() {
        // Called at 10:00:00, this sets the deadline to 10:02:00; a later poll at 10:02:01 counts
        // as failed.
        timeoutReachedInstant = Instant.now().plus(2, ChronoUnit.MINUTES)
        Log.d(
            TAG,
            "reset timeout to ${
                DateTimeUtils.apiDateTimeFormatter.format(timeoutReachedInstant)
            }"
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK closes the assistant, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            // Codes 109 and 110 both retry the assignment of the device to the module.
            if (requestCode == 109 || requestCode == 110) {
                retryCount++
                assistantViewModel.assignDeviceToRoom(
                    navArgs.device, navArgs.module, retrySuccessHandler
                )
            }
        } else {
            closeAssistant(this, null)
        }
    }

    /**
     * stopPolling has cleared the job by now, so startPolling creates a new loop with a fresh
     * two-minute deadline.
     */
    private val retrySuccessHandler: () -> Unit = {
        resetTimeout()
        startPolling()
    }

    override fun onDestroyView() {
        // The polling scope is not bound to the fragment's lifecycle, so it has to be cancelled
        // here or it keeps running after the view is gone.
        stopPolling()
        super.onDestroyView()
    }


}
