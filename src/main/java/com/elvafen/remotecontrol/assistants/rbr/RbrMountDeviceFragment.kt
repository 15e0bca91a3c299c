/*
 * Shows one installation screen of a room assistant for a device being mounted in a module,
 * picking the title, text and image by device type and, for valves, by step number. The footer
 * button moves valves through steps 1 to 3 with actionNextStep. After the last valve step, or for
 * any other device type, it reloads the available rooms on the IO dispatcher and navigates to the
 * device screen with the refreshed module. The binding is created in onCreateView before the views
 * and the click handler are set up.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.databinding.RbrMountDeviceBinding
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.viewmodel.RbrAssistantViewModel
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RbrMountDeviceFragment : AssistantBaseFragment() {

    /**
     * Carries device, module and step; for valves the step chooses the description text and
     * whether another step follows.
     */
    private val navArgs by navArgs<RbrMountDeviceFragmentArgs>()

    private val viewModel: RbrAssistantViewModel by viewModels()

    /**
     * Assigned in onCreateView before setupViews runs, so reading it earlier throws.
     */
    private lateinit var viewBinding: RbrMountDeviceBinding

    private fun continueAssistant() {
        // Disabling the button stops a second tap from starting a parallel reload and a duplicate
        // navigation; it is re-enabled only when the reload fails.
        viewBinding.footerButton.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Reload modules
            val availableRooms = try {
                viewModel.getAvailableRooms()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving the view lifecycle ends the coroutine
                // instead of being handled as a load error.
                throw e
            } catch (e: Exception) {
                // View changes are switched to the main thread because the coroutine runs on the
                // IO dispatcher.
                withContext(Dispatchers.Main) {
                    viewBinding.footerButton.isEnabled = true
                }
                return@launch
            }

            // If the module id is missing from the reloaded rooms, the module from the arguments
            // is passed on instead.
            val reloadedModule = availableRooms.find {
                it.id == navArgs.module.id
            }

            // Navigate on the main thread
            withContext(Dispatchers.Main) {
                // When no nav controller is found, navigation is skipped and the button stays
                // disabled.
                findNavControllerOrNull()?.navigate(
                    RbrMountDeviceFragmentDirections.actionToDevice(
                        navArgs.device,
                        reloadedModule ?: navArgs.module,
                    )
                )
            }
        }
    }

    /**
     * For valve we need to proceed with an additional step until the
     * mount process is complete.
     */
    private fun advance() {
        // Example: a valve at step 1 goes to step 2, step 2 goes to step 3, and step 3 continues
        // the assistant; a thermostat continues at any step.
        if (navArgs.device.deviceType == HmipDeviceType.VALVE && navArgs.step < 3) {
            findNavControllerOrNull()?.navigate(
                RbrMountDeviceFragmentDirections.actionNextStep(
                    navArgs.device,
                    navArgs.module,
                    navArgs.step + 1
                )
            )
        } else {
            continueAssistant()
        }
    }

    private fun setupValveViews() {
        viewBinding.titleView.text = getString(R.string.ti_rbrwizInstallDevice_view_titleValve_label)
        viewBinding.imageView.setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.rbr_install_valve)
        )

        // A step outside 1 to 3 leaves the description as the layout defines it.
        when (navArgs.step) {
            // Only the first valve step puts the module name into its text.
            1 -> viewBinding.descriptionView.text = getString(
                R.string.ti_rbrwizInstallDevice_view_descriptionValve_label, navArgs.module.name
            )
            2 -> viewBinding.descriptionView.text = getString(
                R.string.ti_rbrwizInstallDevice_view_descriptionValve2_text
            )
            3 -> viewBinding.descriptionView.text = getString(
                R.string.ti_rbrwizInstallDevice_view_descriptionValve3_text
            )
        }
    }

    private fun setupViews() {
        when (navArgs.device.deviceType) {
            HmipDeviceType.VALVE -> setupValveViews()
            HmipDeviceType.THERMOSTAT -> {
                viewBinding.titleView.text =
                    getString(R.string.ti_rbrwizInstallDevice_view_titleThermostat_label)
                viewBinding.descriptionView.text = getString(
                    R.string.ti_rbrwizInstallDevice_view_descriptionThermostat_label, navArgs.module.name
                )
                viewBinding.imageView.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.rbr_devicetype_thermostat)
                )
            }
            else -> {
                /* No special view handling is necessary */
            }
        }

        // Set for every device type, including those without special view handling.
        viewBinding.footerButton.setOnClickListener {
            advance()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is not attached here; it is returned so the fragment framework can attach it.
        return RbrMountDeviceBinding.inflate(inflater, container, false).also {
            viewBinding = it
            setupViews()
        }.root
    }
}
