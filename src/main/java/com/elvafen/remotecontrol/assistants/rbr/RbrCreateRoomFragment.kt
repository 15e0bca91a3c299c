/*
 * Collects a room name and icon in an assistant step, then navigates on with a new FacilityModule
 * built from them. Picking a preset icon fills in a default name unless the user has typed one.
 * Picking the custom icon starts an image pick, and the cropped result comes back through
 * onActivityResult. The flags defaultNameSet and hasTypedName let the text watcher tell text set
 * by code from the user's typing. The create button's state is recomputed after text changes and
 * icon picks, and submitRoom checks name and icon again before navigating.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import com.theartofdev.edmodo.cropper.CropImage
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.controls.module_detail_view.module_settings.IconSelectionAdapter
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.utils.ImagePickerHelper
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import com.elvafen.android.mobildialog3.databinding.FragmentRbrCreateRoomBinding

class RbrCreateRoomFragment : AssistantBaseFragment(), IconSelectionAdapter.IconSelectionListener {
 
    private lateinit var binding: FragmentRbrCreateRoomBinding
 
    private val navArgs: RbrCreateRoomFragmentArgs by navArgs()
    /**
     * Stays null until an icon is chosen; submitRoom stops with an alert while it is null.
     */
    private var selectedIcon: IconId? = null
 
    /**
     * Set just before fillDefaultName calls setText, so the next afterTextChanged uses it up
     * instead of updating hasTypedName.
     */
    private var defaultNameSet: Boolean = false
    /**
     * True while the user's own edits leave the field non-empty; while true, picking a preset icon
     * no longer overwrites the name.
     */
    private var hasTypedName: Boolean = false
 
    /**
     * Needed before a CUSTOM icon can enable the button, and passed on as a string when the room
     * is submitted.
     */
    private var customIconUri: Uri? = null
    private var previousSoftInputMode: Int? = null
 
    // region: lifecycle
 
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRbrCreateRoomBinding.inflate(inflater, container, false)
        // Saved before being overridden so onStop can put the earlier mode back.
        previousSoftInputMode = activity?.window?.attributes?.softInputMode
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setupViews()
        return binding.root
    }
 
    override fun onStop() {
        super.onStop()
        previousSoftInputMode?.let { activity?.window?.setSoftInputMode(it) }
    }
 
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
 
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Picker result: the URI is stored and handed to ImagePickerHelper, while
                // selectedIcon is only set to CUSTOM in the crop branch below.
                CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE -> {
                    val imageUri = CropImage.getPickImageResultUri(requireContext(), data)
                    customIconUri = imageUri
                    imageUri?.let { ImagePickerHelper.handleResultUri(it) }
                }
 
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
 
                    // The cropped image's URI replaces the one from the picker.
                    customIconUri = CropImage.getActivityResult(data).uri
                    selectedIcon = IconId.CUSTOM
 
                    // Only the name needs checking here, because selectedIcon is now CUSTOM and
                    // customIconUri has just been set.
                    if (binding.nameCreateRoomTextViewInput.text.toString().isNotBlank()) {
                        binding.createRoomButton.setActive(true)
                    } else {
                        binding.createRoomButton.setActive(false)
                    }
                }
            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            AlertUtil.showSimpleAlert(
                getString(R.string.ti_shared_alert_requestError_title),
                "540-A0000-R000\n${getString(R.string.ti_shared_alert_requestError_message)}"
            )
        }
    }
 
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ImagePickerHelper.onPermissionResult(permissions, grantResults)
    }
 
    // endregion
 
    // region: setup
 
    private fun setupViews() {
        binding.createRoomButton.setActive(false)
        binding.createRoomButton.setOnClickListener { submitRoom() }
 
        // Every IconId value is offered, CUSTOM included, with this fragment receiving
        // onIconSelected.
        binding.roomIconsRecyclerView.adapter = IconSelectionAdapter(IconId.values().toList(), this)
        // Four icons per row.
        binding.roomIconsRecyclerView.layoutManager = GridLayoutManager(context, 4)
 
        binding.nameCreateRoomTextViewInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Example: with an empty field, picking BEDROOM sets defaultNameSet, and setText
            // triggers this callback, which clears the flag and leaves hasTypedName false; typing
            // a letter afterwards sets hasTypedName to true.
            override fun afterTextChanged(s: Editable) {
                if (defaultNameSet) {
                    defaultNameSet = false
                } else {
                    hasTypedName = s.isNotEmpty()
                }
                updateButtonState()
            }
        })
    }
 
    override fun onIconSelected(icon: IconId) {
        selectedIcon = icon
 
        if (icon == IconId.CUSTOM) {
            // No default name is filled in for CUSTOM, so the button stays inactive until a crop
            // result sets customIconUri.
            ImagePickerHelper.pickImage(this, 1)
        } else if (!hasTypedName) {
            fillDefaultName(icon)
        }
 
        updateButtonState()
    }
 
    // endregion
 
    private fun fillDefaultName(icon: IconId) {
        // Icons without a mapped name give null, and the field is left as it is.
        val defaultName = when (icon) {
            IconId.CHILDREN_ROOM -> getString(R.string.ti_rbrwizCreateRoom_view_defaultNameChildren_label)
            IconId.BEDROOM      -> getString(R.string.ti_rbrwizCreateRoom_view_defaultNameBedroom_label)
            IconId.BATHROOM     -> getString(R.string.ti_rbrwizCreateRoom_view_defaultNameBathroom_label)
            IconId.DINING_ROOM  -> getString(R.string.ti_rbrwizCreateRoom_view_defaultNameDining_label)
            IconId.WC           -> getString(R.string.ti_rbrwizCreateRoom_view_defaultNameWc_label)
            IconId.OFFICE       -> getString(R.string.ti_rbrwizCreateRoom_view_defaultNameOffice_label)
            IconId.LIVING_ROOM  -> getString(R.string.ti_rbrwizCreateRoom_view_defaultNameLiving_label)
            IconId.HOBBY_ROOM   -> getString(R.string.ti_rbrwizCreateRoom_view_defaultNameHobby_label)
            IconId.GARAGE       -> getString(R.string.ti_rbrwizCreateRoom_view_defaultNameGarage_label)
            IconId.TECHNICAL_ROOM -> getString(R.string.ti_rbrwizCreateRoom_view_defaultNameTechnical_label)
            IconId.KITCHEN      -> getString(R.string.ti_rbrwizCreateRoom_view_defaultNameKitchen_label)
            else -> null
        }
        // Must be set before setText, because setText runs the text watcher right away.
        defaultNameSet = true
        defaultName?.let { binding.nameCreateRoomTextViewInput.setText(it) }
    }
 
    private fun updateButtonState() {
        // Examples: CUSTOM with no URI and name "Hall" gives false; BEDROOM with "Hall" gives
        // true; any icon with "   " gives false.
        val isEnabled = selectedIcon != null && (selectedIcon != IconId.CUSTOM || customIconUri != null) &&
            binding.nameCreateRoomTextViewInput.text.toString().isNotBlank()
        binding.createRoomButton.setActive(isEnabled)
    }
 
    private fun submitRoom() {
        val roomName = binding.nameCreateRoomTextViewInput.text.toString()
        // Checked again here, whatever the button's active state.
        if (roomName.isBlank()) {
            AlertUtil.showSimpleAlert(
                getString(R.string.ti_shared_alert_requestError_title),
                getString(R.string.ti_shared_alert_noTextContentRoom_message)
            )
            return
        }
        // The run block returns from submitRoom, so nothing is navigated without an icon.
        val icon = selectedIcon ?: run {
            AlertUtil.showSimpleAlert(
                getString(R.string.ti_shared_alert_requestError_title),
                getString(R.string.ti_rbrwizCreateRoom_alert_noIcon_message)
            )
            return
        }
 
        // Built locally with a fixed id of "-1"; the name goes in as typed, without trimming.
        val room = FacilityModule(
            id = "-1",
            type = FacilityModuleType.ROOM,
            name = roomName,
            iconId = icon
        )
        // Passes the incoming device through unchanged, plus the custom image URI as a string or
        // null; with no NavController found, nothing happens.
        findNavControllerOrNull()?.navigate(
            RbrCreateRoomFragmentDirections.actionCloseLid(navArgs.device, room, customIconUri?.toString())
        )
    }
}
