/*
 * Edits the FacilityModule held in module, which is filled from the view model's selectedModule
 * and changed in place before each request. Rename, child lock and delete each call a view model
 * method as soon as the user acts; the icon is chosen on another screen reached by navigation.
 * Every handler returns early while no room has been observed, so input before the first value
 * does nothing.
 */
package com.elvafen.remotecontrol.settings.rbr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.databinding.FragmentRoomSettingsBinding
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Settings of the room selected in the room list: its name, child lock and icon, and deleting it.
 * Each change is sent at once.
 */
class RoomSettingsFragment : Fragment() {

    private lateinit var viewBinding: FragmentRoomSettingsBinding

    /**
     * viewModels() ties this view model to the fragment rather than to the activity.
     */
    private val viewModel: FacilityViewModel by viewModels()

    private var module: FacilityModule? = null

    /**
     * After a successful delete the screen pops itself, and the pop runs on the main dispatcher
     * whatever thread delivers the answer. If no nav controller is found, nothing happens. Errors
     * keep the base callback's behaviour.
     */
    private val deleteRoomHandler = object : RequestCallback<Unit, WriteSystemControlError>() {
        override fun onSuccess(result: Unit) {
            CoroutineScope(Dispatchers.Main).launch { findNavControllerOrNull()?.popBackStack() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentRoomSettingsBinding.inflate(inflater, container, false)
        // A null selection keeps the previous module and leaves the fields as they are. module is
        // assigned before the switch is set, so the child-lock listener compares against the room
        // just observed and sends nothing.
        viewModel.selectedModule.observe(viewLifecycleOwner) { selected ->
            module = selected ?: return@observe
            viewBinding.etxRoomName.setText(selected.name)
            viewBinding.switchChildLock.isChecked = selected.isChildLockActive
            viewBinding.txvIcon.text = selected.iconId?.name
        }
        viewBinding.btnRename.setOnClickListener {
            val room = module ?: return@setOnClickListener
            // The name is written into the observed object before sending, so the local object
            // changes even if the request fails; the null callback ignores the answer.
            room.name = viewBinding.etxRoomName.text.toString()
            // sends the room's name (repository setModuleName)
            viewModel.renameModule(room, null)
        }
        viewBinding.switchChildLock.setOnCheckedChangeListener { _, isChecked ->
            val room = module ?: return@setOnCheckedChangeListener
            // Filling the switch from the room sends nothing; only a change by the user does.
            if (room.isChildLockActive != isChecked) {
                room.isChildLockActive = isChecked
                // The empty RequestCallback means the outcome is not acted on here, and the room
                // object already holds the new state.
                viewModel.setChildLock(room, RequestCallback())
            }
        }
        viewBinding.btnChangeIcon.setOnClickListener {
            findNavControllerOrNull()?.navigate(RoomSettingsFragmentDirections.actionToIconSelection())
        }
        viewBinding.btnDeleteRoom.setOnClickListener {
            val room = module ?: return@setOnClickListener
            // Nothing is sent unless the user confirms; the no button maps to an empty action.
            AlertUtil.showDialogWithStringButtons(
                getString(R.string.ti_roomSettingsDetail_alert_deleteRoom_title),
                getString(R.string.ti_roomSettingsDetail_alert_deleteRoom_message),
                mapOf(
                    R.string.ti_shared_alert_yes_button to { viewModel.deleteModule(room, deleteRoomHandler) },
                    R.string.ti_shared_alert_no_button to {}
                )
            )
        }
        return viewBinding.root
    }
}
