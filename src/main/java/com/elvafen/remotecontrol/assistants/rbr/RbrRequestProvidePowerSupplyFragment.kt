/*
 * Shows a power-supply prompt that fits the device type and, once the user confirms, assigns the
 * device to a room before moving on. onCreateView inflates the binding and runs setupViews, which
 * fills in the content and wires the done button. The button leads to onClickDone, which asks the
 * view model to do the assignment and navigates onward from its completion callback.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.viewmodel.RbrAssistantViewModel
import com.elvafen.android.mobildialog3.databinding.RbrRequestProvidePowerSupplyBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.elvafen.remotecontrol.utils.FragmentNavigation.findNavController

/**
 *
 *  This class is part of the Assistant Rbr assignment
 *
 */

class RbrRequestProvidePowerSupplyFragment : AssistantBaseFragment() {

    /**
     * Set in onCreateView; setupViews and the click path read it, so they may only run after
     * inflation.
     */
    private lateinit var viewBinding: RbrRequestProvidePowerSupplyBinding
    /**
     * Supplies device, module and roomId, which are used here and all passed to the next step.
     */
    private val navArgs: RbrRequestProvidePowerSupplyFragmentArgs by navArgs()
    private val viewModel: RbrAssistantViewModel by viewModels()

    private fun setupViews(){
        // Only thermostat, valve and repeater get their own content; any other type keeps the
        // layout's default text and image.
        when(navArgs.device.deviceType) {
            HmipDeviceType.THERMOSTAT -> {
                viewBinding.description.text =
                    getString(R.string.ti_rbrwizConnectDevice_view_descriptionThermostat_label)
                viewBinding.image.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.rbr_devicetype_thermostat
                    )
                )
            }
            HmipDeviceType.VALVE -> {
                viewBinding.description.text = getString(R.string.ti_rbrwizConnectDevice_view_descriptionValve_label)
                viewBinding.image.setImageDrawable(
                        ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.rbr_devicetype_valve
                        )
                )
            }
            HmipDeviceType.REPEATER -> {
                // Repeater is the only case that also replaces the title.
                viewBinding.title.text = getString(R.string.ti_rbrwizConnectDevice_view_titleRepeater_label)
                viewBinding.description.text = getString(R.string.ti_rbrwizConnectDevice_view_descriptionRepeater_label)
                viewBinding.image.setImageDrawable(
                        ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.rbr_devicetype_repeater
                        )
                )
            }
            else -> {}
        }

        // The lambda parameter is the clicked view; onDoneClicked ignores it and goes straight to
        // onClickDone.
        viewBinding.doneButton.setOnClickListener{ onDoneClicked(it) }
    }

    private fun onDoneClicked(view : View){
        onClickDone()
    }

    private fun onClickDone(){
        // Navigation runs only inside the completion callback, so the next screen opens only after
        // assignDeviceToRoom calls back.
        viewModel.assignDeviceToRoom(navArgs.device, navArgs.module){
            // The callback's work is moved to the main dispatcher because navigation touches the
            // UI.
            CoroutineScope(Dispatchers.Main).launch {
                // If no NavController is found, the safe call skips navigation and this screen
                // stays open.
                findNavController(this@RbrRequestProvidePowerSupplyFragment)?.navigate(
                    RbrRequestProvidePowerSupplyFragmentDirections.actionNext(
                        navArgs.device,
                        navArgs.module,
                        navArgs.roomId
                    )
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = RbrRequestProvidePowerSupplyBinding.inflate(inflater, container, false)
        // Must follow inflation because setupViews writes into viewBinding.
        setupViews()
        return viewBinding.root
    }
}
