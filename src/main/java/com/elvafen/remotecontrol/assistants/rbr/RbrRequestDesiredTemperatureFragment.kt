/*
 * Asks the user for a desired room temperature during an assistant flow, then hands off to the
 * wait-for-installation step. On view creation it looks up the room matching the navigation
 * argument on an IO coroutine and pre-fills the setpoint from that room's measured temperature.
 * Each setpoint change recolors the temperature image. The finish button stays disabled until that
 * lookup ends. On finish, the found module is selected and switched to AUTO mode, and navigation
 * carries a default time program built from the setpoint.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.ColorUtil
import com.elvafen.android.mobildialog3.utils.TemperatureScale
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.controls.shared.FacilityModuleSelector
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.RbrInstallationConfig
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.utils.SetpointChangeListener
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.remotecontrol.viewmodel.RbrAssistantViewModel
import com.elvafen.android.mobildialog3.databinding.RbrRequestDesiredTemperatureBinding
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RbrRequestDesiredTemperatureFragment : AssistantBaseFragment() {

    private lateinit var viewBinding: RbrRequestDesiredTemperatureBinding
    /**
     * Stays null until the background lookup in setupViews finishes, or if no room matches the
     * argument id; when null, finishRoomSetup skips the mode write but still navigates.
     */
    private var facilityModule: FacilityModule? = null

    private val navArgs by navArgs<RbrRequestDesiredTemperatureFragmentArgs>()
    private val assistantViewModel by viewModels<RbrAssistantViewModel>()
    private val facilityViewModel by viewModels<FacilityViewModel>()

    /**
     * Only value changes matter here, so the image background follows the value being dialed;
     * start and finish events are ignored.
     */
    private val setpointListener = object : SetpointChangeListener {
        override fun onValueChangeStarted() {}

        override fun onValueChanged() {
            ColorUtil.applyModuleBackground(viewBinding.imgTemperature, viewBinding.setpoint._value)
        }

        override fun onValueChangeFinished() {}
    }

    private fun finishRoomSetup() {
        facilityModule?.apply {
            facilityViewModel.selectModule(type, id)
            // The inner apply sets operationMode to AUTO on the module and returns that same
            // module, so the updated object is the one written.
            facilityViewModel.writeOperationMode(
                apply { operationMode = OperationMode.AUTO },
                RequestCallback()
            )
        }

        // Navigation runs whether or not a module was found; if the setpoint has no value, the
        // default time program falls back to 20.0.
        findNavControllerOrNull()?.navigate(
            RbrRequestDesiredTemperatureFragmentDirections.toRbrWaitForInstallation(
                TimeProgram.createDefaultRbrTimeprogram(viewBinding.setpoint._value ?: 20.0f),
                RbrInstallationConfig(
                    navArgs.facility,
                    navArgs.module
                )
            )
        )
    }


    private fun setupViews() {
        viewBinding.footer.finishRoomButton.text =
            getString(R.string.ti_rbrwizConfigureRoomTemperature_finishRoom_button)
        viewBinding.footer.finishRoomButton.setOnClickListener(::onFinishClicked)

        viewBinding.setpoint.configure(
            FacilityModuleSelector(FacilityModuleType.ROOM),
            setpointListener,
            true,
            true
        )

        // Disabled until the room lookup completes, so a click cannot reach finishRoomSetup while
        // facilityModule has not been assigned yet.
        viewBinding.footer.finishRoomButton.isEnabled = false
        CoroutineScope(Dispatchers.IO).launch {
            facilityModule = assistantViewModel.getAvailableRooms()
                .find { it.id == navArgs.module.id }
            // View updates switch back to the main thread; with no matching room or no measured
            // temperature, the setpoint starts at the step for 20.0.
            withContext(Dispatchers.Main) {
                viewBinding.setpoint.setValue(TemperatureScale.toStep(
                    facilityModule?.measuredTemperature
                        ?: 20.0f
                ))
                ColorUtil.applyModuleBackground(viewBinding.imgTemperature, viewBinding.setpoint._value)
                viewBinding.footer.finishRoomButton.isEnabled = true
            }
        }
    }

    private fun onFinishClicked(view: View) {
        finishRoomSetup()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must be assigned before setupViews, which reads the lateinit field at once.
        viewBinding = RbrRequestDesiredTemperatureBinding.inflate(inflater, container, false)
        setupViews()
        return viewBinding.root
    }
}
