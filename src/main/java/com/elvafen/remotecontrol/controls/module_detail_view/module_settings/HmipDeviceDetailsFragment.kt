/*
 * Shows one HmIP device taken from the navigation arguments and lets the user rename or uninstall
 * it. Typing in the name field marks item 0 dirty, and the inherited save flow then runs
 * saveAction, which sends a renamed copy through the view model. Uninstall asks for confirmation,
 * blocks touch input and spins the loading image while the view model deletes the device.
 * deleteDeviceHandler undoes that block on the main thread and, on success, navigates back.
 * onCreateView must run first, since every callback reads viewBinding, device and the animation it
 * sets up.
 */
package com.elvafen.remotecontrol.controls.module_detail_view.module_settings

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.remotecontrol.controls.shared.DirtyState
import com.elvafen.remotecontrol.controls.shared.DirtyStateListener
import com.elvafen.remotecontrol.controls.shared.SaveChangesFragment
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.HmipDeviceDetailsBinding
import com.elvafen.remotecontrol.utils.findNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HmipDeviceDetailsFragment : SaveChangesFragment() {

    lateinit var viewBinding: HmipDeviceDetailsBinding

    lateinit var device: HmipDevice

    private lateinit var textButtonLoadingAnimation: Animation

    /**
     * The request sends a copy carrying the edited text, while device keeps the name it was opened
     * with. On success setNameSuccessHandler clears the dirty state; the trailing lambda only
     * stops the animation and leaves the item dirty.
     */
    override val saveAction = object : DirtyStateListener {
        override fun onSave() {
            startSaveChangesAnimation()
            facilityViewModel.renameHmipDevice(args.facilityModule, device.copy(name = viewBinding.etxName.text.toString()), setNameSuccessHandler) {
                stopSaveChangesAnimation()
            }
        }
    }

    /**
     * Only the name field is tracked, as item index 0 in setItemDirty and setItemState.
     */
    override val itemCount = 1

    val facilityViewModel: FacilityViewModel by viewModels()

    /**
     * Both branches switch to the main thread before touching views or window flags. Both also
     * undo the touch block and spinner started in uninstallDevice, so the screen is usable again
     * after a failure.
     */
    private val deleteDeviceHandler = object : RequestCallback<Unit, WriteSystemControlError>() {
        override fun onError(e: WriteSystemControlError) {
            super.onError(e)
            CoroutineScope(Dispatchers.Main).launch {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                viewBinding.loadingButton.loadingImage.clearAnimation()
                viewBinding.loadingButton.loadingImage.visibility = View.GONE
            }
        }

        override fun onSuccess(m: Unit) {
            super.onSuccess(m)
            CoroutineScope(Dispatchers.Main).launch {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                viewBinding.loadingButton.loadingImage.clearAnimation()
                viewBinding.loadingButton.loadingImage.visibility = View.GONE
                // Other devices remain on the module: back to the module, otherwise back to the facility
                if (args.facilityModule.hmipDevices.any { it.sgtin != device.sgtin }) {
                    findNavController()?.navigate(HmipDeviceDetailsFragmentDirections.actionBackToModuleList())
                } else {
                    findNavController()?.navigate(HmipDeviceDetailsFragmentDirections.actionBackToFacility())
                }

            }
        }
    }

    val args: HmipDeviceDetailsFragmentArgs by navArgs()

    val setNameSuccessHandler: () -> Unit = {
        setItemState(0, DirtyState.UNCHANGED);
        stopSaveChangesAnimation()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        viewBinding = HmipDeviceDetailsBinding.inflate(inflater)
        // device is set before the binding and the text field read it. Renames and deletes also
        // act on this field.
        device = args.device
        viewBinding.device = device
        viewBinding.etxName.setText(device.name)
        val batteryIcon = if (device.isBatteryLow) R.drawable.ic_battery_low_small else R.drawable.ic_battery_full
        viewBinding.batteryIcon.setImageResource(batteryIcon)
        setupNameField()
        // The animation is loaded once here and reused by each uninstall spinner.
        textButtonLoadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_infinite_rotation_counterclock_fadein)
        return viewBinding.root
    }

    private fun setupNameField() {
        viewBinding.etxName.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The field counts as dirty only when its text is non-blank and differs from the
                // original name. For example, with the name "Sensor", typing "Sensor" again or
                // clearing the field marks it clean.
                if (s?.toString() != device.name && s != null && !s.isBlank()) {
                    setItemDirty(0, true)
                } else {
                    setItemDirty(0, false)
                }
            }
        })
        val loadingButton = viewBinding.loadingButton.root
        loadingButton.setOnClickListener {
            uninstallDevice()
        }
    }

    private fun uninstallDevice() {
        // The coroutine starts on Default but does all its work inside withContext(Main), because
        // getString and the dialog need the UI thread.
        CoroutineScope(Dispatchers.Default).launch {
            withContext(Dispatchers.Main) {
                // More than one device means others stay on the module; exactly one picks the
                // message for removing the last device.
                val message = if (args.facilityModule.hmipDevices.size > 1) {
                    getString(R.string.ti_roomSettingsDeviceDetail_alert_disconnectDevice_message)
                } else {
                    getString(R.string.ti_roomSettingsDeviceDetail_alert_disconnectDevice_last_message)
                }

                AlertUtil.showDialogWithStringButtons(
                    getString(R.string.ti_roomSettingsDeviceDetail_alert_disconnectDevice_title),
                    message,
                    mapOf(
                        R.string.ti_shared_alert_yes_button to {
                            // Block touch input while the device is being removed
                            activity?.window?.setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            )
                            // The spinner is shown only after the user confirms. Choosing "no"
                            // leaves touch input and the view untouched.
                            viewBinding.loadingButton.loadingImage.visibility = View.VISIBLE
                            viewBinding.loadingButton.loadingImage.startAnimation(textButtonLoadingAnimation)
                            facilityViewModel.deleteHmipDevice(
                                args.facilityModule,
                                device,
                                deleteDeviceHandler
                            )
                        },
                        R.string.ti_shared_alert_no_button to {}
                    )
                )
            }
        }
    }
}
