/*
 * Shows the completion screen after a device has been registered and routes the user onward from
 * it. onCreateView inflates the binding and then runs setupViews, which picks the text and step
 * number from the device type in the navigation arguments and attaches both click listeners.
 * Continue goes straight on for a repeater. For other types it loads the rooms off the main
 * thread, looks for the module from the arguments, and then navigates on the main thread to a
 * single-device or multi-device screen. loadJob keeps the room loading to one run at a time.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.model.app.RbrInstallationConfig
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.viewmodel.RbrAssistantViewModel
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.databinding.FragmentRbrDeviceRegisteredSuccessBinding
import com.elvafen.remotecontrol.utils.findNavController
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RbrDeviceRegisteredSuccessFragment : AssistantBaseFragment() {

  companion object {
    private val TAG = LogTags.getTag(this)
  }

  override val backPressEnabled = true
  /**
   * The view model is scoped to this fragment, so it does not outlive this screen.
   */
  private val viewModel by viewModels<RbrAssistantViewModel>()
  private val navArgs by navArgs<RbrDeviceRegisteredSuccessFragmentArgs>()

  private lateinit var viewBinding: FragmentRbrDeviceRegisteredSuccessBinding

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?
  ): View {
    // setupViews reads viewBinding, so the binding must be assigned first or the lateinit access
    // would throw.
    viewBinding = FragmentRbrDeviceRegisteredSuccessBinding.inflate(inflater, container, false)
    setupViews()
    return viewBinding.root
  }

  /**
   * Holds the running room load so that repeated taps on continue can be ignored while it is
   * active.
   */
  private var loadJob: Job? = null

  private val onClickContinue = View.OnClickListener {
    if (navArgs.device.deviceType == HmipDeviceType.REPEATER) {
      findNavController()?.navigate(RbrDeviceRegisteredSuccessFragmentDirections.actionRepeater())
    } else {
      //reload the room list to find the newly installed module
      if (loadJob?.isActive == true) return@OnClickListener
      // The launch is tied to the view lifecycle, so the load is cancelled when the view is
      // destroyed. Failures are only logged by the handler, and the screen stays as it is.
      loadJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
        Log.e(TAG, "loading rooms failed", e)
      }) {
        val rooms = viewModel.getAvailableRooms()
        // The match compares ids with the module from the arguments. If that module is null, the
        // lookup compares each room id against null.
        val foundModule = rooms.firstOrNull { it.id == navArgs.module?.id }

        if (foundModule == null) {
          Log.w(TAG, "module ${navArgs.module?.id} not found after installation, trigger update of room list")
          viewModel.getAvailableRooms()
        } else {
          // Navigation happens on the main thread, while the room lookup above ran on the IO
          // dispatcher.
          withContext(Dispatchers.Main) {
            val navController = findNavController()
            // A found module with, for example, two devices goes to the multi-device screen
            // wrapped in an RbrInstallationConfig. One or zero devices go to the single-device
            // screen.
            if (foundModule.hmipDevices.size > 1) {
              navController?.navigate(
                RbrDeviceRegisteredSuccessFragmentDirections
                  .actionToMultiDevice(
                    RbrInstallationConfig(
                      navArgs.device,
                      foundModule)))
            } else {
              navController?.navigate(
                RbrDeviceRegisteredSuccessFragmentDirections
                  .actionToSingleDevice(
                    navArgs.device,
                    foundModule))
            }
          }
        }
      }
    }
  }

  private val onClickRename = View.OnClickListener {
    // Both the device and the module, which may be null, are passed on to the rename screen.
    findNavController()
      ?.navigate(RbrDeviceRegisteredSuccessFragmentDirections.actionRename(navArgs.device, navArgs.module))
  }

  private fun setupViews() {
    // The generic title is set first because the repeater branch below overwrites it.
    viewBinding.title.visibility = View.VISIBLE
    viewBinding.title.text = getString(R.string.ti_rbrwizInstallComplete_view_title_label)
    viewBinding.statusIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_rbr_check_ok))
    viewBinding.statusIcon.setColorFilter(ContextCompat.getColor(requireContext(),
                                                                 R.color.icon_main_color))
    // Valve and thermostat show step 2 and the repeater shows step 3. Any other type keeps the
    // generic title and leaves the description, rename text and step as the layout defines them.
    when (navArgs.device.deviceType) {
      HmipDeviceType.VALVE      -> {
        viewBinding.description.text = getString(
          R.string.ti_rbrwizInstallComplete_view_descriptionValve_label, navArgs.device.name)
        viewBinding.renameButton.text = getString(
          R.string.ti_rbrwizInstallComplete_view_orRenameValve_button)
        viewBinding.stepIndicator.setStep(2)
      }
      HmipDeviceType.THERMOSTAT -> {
        viewBinding.description.text = getString(
          R.string.ti_rbrwizInstallComplete_view_descriptionThermostat_label, navArgs.device.name)
        viewBinding.renameButton.text = getString(
          R.string.ti_rbrwizInstallComplete_view_orRenameThermostat_button)
        viewBinding.stepIndicator.setStep(2)
      }
      HmipDeviceType.REPEATER   -> {
        viewBinding.title.text = getString(R.string.ti_rbrwizInstallComplete_view_titleRepeater_label)
        viewBinding.description.text = getString(
          R.string.ti_rbrwizInstallComplete_view_descriptionRepeater_label)
        viewBinding.renameButton.text = getString(
          R.string.ti_rbrwizInstallComplete_view_orRenameRepeater_button)
        viewBinding.stepIndicator.setStep(3)
      }
      else                      -> {}
    }
    // The listeners are attached only once the texts are set, and they read navArgs when tapped,
    // not at setup.
    viewBinding.buttonBar.primaryButton.text = getString(R.string.ti_rbrwizInstallComplete_view_continue_button)
    viewBinding.buttonBar.primaryButton.setOnClickListener(onClickContinue)
    viewBinding.renameButton.setOnClickListener(onClickRename)
  }
}
