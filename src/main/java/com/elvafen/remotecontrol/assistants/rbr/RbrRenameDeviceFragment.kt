/*
 * A step in a device-assistant flow that lets the user rename the device passed in via navigation
 * arguments, starting with its current name in the input. When the shared save mechanism calls
 * saveListener, saveName reads the input and either shows an alert for a blank name or starts the
 * save animation and asks the view model to rename a copy of the device. On success the local
 * device takes the new name and navigation moves on to the yellow LED step. On error only the
 * animation is stopped.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.remotecontrol.controls.shared.DirtyState
import com.elvafen.remotecontrol.controls.shared.DirtyStateListener
import com.elvafen.remotecontrol.controls.shared.SaveChangesFragment
import com.elvafen.remotecontrol.viewmodel.RbrAssistantViewModel
import com.elvafen.android.mobildialog3.databinding.FragmentRbrRenameDeviceBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.elvafen.remotecontrol.utils.FragmentNavigation

class RbrRenameDeviceFragment : SaveChangesFragment() {

    private lateinit var binding: FragmentRbrRenameDeviceBinding

    private val viewModel: RbrAssistantViewModel by viewModels()
    private val navArgs: RbrRenameDeviceFragmentArgs by navArgs()

    /**
     * Reported as itemCount, so the save bookkeeping tracks exactly one item, the index 0 marked
     * in onCreateView.
     */
    private val step = 1

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = FragmentRbrRenameDeviceBinding.inflate(inflater, container, false)

        binding.deviceNameInput.setText(navArgs.device.name)
        binding.stepIndicator.step = 3
        // Marks the single tracked item as changed as soon as the view is created.
        setItemState(0, DirtyState.CHANGED)

        return binding.root
    }


    /* Save changes */

    private val saveListener = object : DirtyStateListener {
        override fun onSave() = saveName()
    }

    override val saveAction: DirtyStateListener get() {
        return saveListener
    }

    /**
     * Kept between saveName and successHandler, which runs later and reads it to update the local
     * device.
     */
    var newName = ""  // Buffer to save for later, while we wait for the save to complete
        private set

    private fun saveName() {
        newName = binding.deviceNameInput.text.toString()

        // Empty or whitespace-only input shows the alert and never reaches the view model or the
        // animation.
        if (newName.isNotBlank()) {
            startSaveChangesAnimation()
            // Sends a copy, so navArgs.device keeps its old name if the rename fails.
            viewModel.renameDevice(navArgs.module, navArgs.device.copy(name = newName),
                    successHandler,
                    errorHandler = { stopSaveChangesAnimation() })
        } else {
            AlertUtil.showSimpleAlert(
                    getString(R.string.ti_shared_alert_requestError_title),
                    getString(R.string.ti_shared_alert_noTextContentDevice_message)
            )

        }
    }

    /**
     * Applies the new name to the device locally and continues to the next step
     */
    private val successHandler = {
        stopSaveChangesAnimation()
        CoroutineScope(Dispatchers.Main).launch {
            // Updated before navigating, so the next step receives the renamed device.
            navArgs.device.name = newName
            FragmentNavigation.findNavControllerOrNull(this@RbrRenameDeviceFragment)?.navigate(
                    RbrRenameDeviceFragmentDirections.actionToWaitForYellowLedFragment(navArgs.device, navArgs.module)
            )
        }
    }

    override val itemCount: Int get() {
        return step
    }
}
