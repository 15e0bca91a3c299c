/*
 * Shows and edits one facility module of the current facility, such as a heating or cooling zone,
 * a room, ventilation, circulation or hot water, taking both the facility and the selected module
 * from activity-scoped view models. Changes to the facility and selectedModule LiveData arrive in
 * onFacilityLoaded and onModuleLoaded, and showModule then resets the views, binds the module and
 * refreshes the timeline, the quick mode layout, the setpoint and the title. User edits go back
 * through setpointListener, the operation mode selector and the quick veto view callbacks, each
 * writing through FacilityViewModel with a callback that restores the UI on the main thread.
 * facilityModule, facility, partnerModule and quickVetoActive are mutable state that most methods
 * read, and quickVetoActive stops incoming modules from being drawn while a local quick veto is
 * being edited.
 */
package com.elvafen.remotecontrol.controls.module_detail_view

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.google.gson.Gson
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.customViews.RoundedSelectionButton
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideFragment
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideType
import com.elvafen.android.mobildialog3.utils.ButtonHelper
import com.elvafen.android.mobildialog3.utils.ColorUtil
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.android.mobildialog3.utils.SwipeTouchListener
import com.elvafen.remotecontrol.controls.shared.FacilityModuleSelector
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.enums.SetpointType
import com.elvafen.remotecontrol.enums.SimpleFacilityModuleType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.QuickVeto
import com.elvafen.remotecontrol.utils.IconColor
import com.elvafen.remotecontrol.utils.IconSize
import com.elvafen.remotecontrol.utils.IconMapper
import com.elvafen.remotecontrol.utils.ImagePickerHelper
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.RemoteStringResources
import com.elvafen.remotecontrol.utils.SetpointChangeListener
import com.elvafen.remotecontrol.utils.QuickModeIconResolver
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.remotecontrol.viewmodel.UserViewModel
import com.elvafen.android.mobildialog3.databinding.FragmentFacilityModuleDetailsBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import org.threeten.bp.LocalDateTime

/**
 * Implements QuickVetoListener so that activateQvView, which gets this fragment as its listener in
 * onCreateView, can report cancel, confirm and change events.
 */
class FacilityModuleDetailsFragment : Fragment(), QuickVetoListener {

    companion object {
        private val logTag = LogTags.getTag(this)
    }

    /**
     * Assigned in onCreateView; the callbacks and listeners below all touch it, so none of them
     * may run before the view is inflated.
     */
    private lateinit var viewBinding: FragmentFacilityModuleDetailsBinding
    /**
     * The module currently on screen, replaced by showModule and by onQuickVetoCancelRequest and
     * changed in place before each write, so the view model gets the edited fields.
     */
    private var facilityModule: FacilityModule? = null
    private var facility: Facility? = null
    private lateinit var loadingButtonAnimation: ButtonHelper
    /**
     * True only while the user edits a quick veto that is not yet written. It is set in
     * onValueChangeStarted and cleared by a cancel request or by a successful quick mode write.
     */
    private var quickVetoActive = false
    /**
     * Loaded in the background by updatePartnerModule; when it is non-null, the heating and
     * cooling switch buttons are shown.
     */
    private var partnerModule: FacilityModule? = null

    private val facilityViewModel: FacilityViewModel by activityViewModels()
    private val userViewModel: UserViewModel by activityViewModels()

    /**
     * Used only to delay the static setpoint write through refreshRunnable.
     */
    private val handler = Handler()

    /**
     * Results are posted to the UI thread through the activity; once the fragment is detached,
     * activity is null and the result is dropped.
     */
    private val operationModeCallback =
        object : RequestCallback<Unit, WriteSystemControlError>() {
            override fun onSuccess(m: Unit) {
                activity?.runOnUiThread { resetLoadingAnimation() }
            }

            override fun onError(e: WriteSystemControlError) {
                activity?.runOnUiThread { showErrorToast(e) }
            }

            // Undoes the 0.5 alpha that updateSyncState puts on the mode button while data is
            // unsynced, and stops its loading indicator.
            private fun resetLoadingAnimation() {
                viewBinding.btnMode.root.alpha = 1f
                loadingButtonAnimation.hideLoading()
            }

            private fun showErrorToast(e: WriteSystemControlError) {
                // The toast shows the enum value's toString, prefixed with ERROR.
                Toast.makeText(context, "ERROR: $e", Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Given to setpointConfigView in onModuleLoaded; it decides whether a setpoint change becomes
     * a quick veto or a direct setpoint write.
     */
    private val setpointListener = object : SetpointChangeListener {

        override fun onValueChangeStarted() {
            Log.d(LogTags.getTag(this), "onStart change setpoint")
            // Only heating zones and rooms that follow a schedule (AUTO or TIME_CONTROLLED) turn a
            // drag into a quick veto. For example, a ROOM in MANUAL skips this branch, so
            // onValueChangeFinished sends a static setpoint instead.
            if (listOf(
                    FacilityModuleType.SENSO_HEATING_ZONE,
                    FacilityModuleType.MULTIMATIC_HEATING_ZONE,
                    FacilityModuleType.ROOM
                ).contains(facilityModule?.type) &&
                (facilityModule?.operationMode == OperationMode.AUTO ||
                        facilityModule?.operationMode == OperationMode.TIME_CONTROLLED)
            ) {
                Log.d(LogTags.getTag(this), "start quick veto mode")
                quickVetoActive = true
                // The quick veto uses the current slider value and the duration currently chosen
                // on the quick veto view; nothing is sent until onQuickVetoConfirm.
                facilityModule?.quickMode = QuickVeto(
                    setpoint = viewBinding.setpointConfigView._value,
                    durationInHours = viewBinding.activateQvView.currentDuration
                )
                // With quickVetoActive now true, setupQvView puts activateQvView into edit mode
                // and leaves the setpoint buttons enabled.
                setupQvView()
            }
        }

        override fun onValueChangeFinished() {
            Log.d(LogTags.getTag(this), "onStop change setpoint")
            if (!quickVetoActive) {
                Log.d(LogTags.getTag(this), "send static setpoint")
                // Removing the pending runnable first means several releases within one second
                // lead to one write. sendStaticSetpoint reads the slider value when it runs, so
                // the last value is sent.
                handler.removeCallbacks(refreshRunnable)
                handler.postDelayed(refreshRunnable, 1000)
            }
        }

        override fun onValueChanged() {
            // Recolours the background on every step, before any write.
            updateTemperatureColor(viewBinding.setpointConfigView._value)
            if (quickVetoActive) {
                // Keeps the pending quick veto setpoint equal to the slider, so a later confirm
                // sends the latest value.
                facilityModule?.quickMode?.setpoint = viewBinding.setpointConfigView._value
            }
        }
    }

    /**
     * Declared after setpointListener but only read when that listener is called, which is after
     * construction, so the order of these property initialisers is safe as it is.
     */
    private val refreshRunnable = Runnable {
        sendStaticSetpoint()
    }

    /**
     * Both outcomes call resetOverride on the setpoint view, so it is reset whether or not the
     * write succeeded; the error path also passes the error to the base class first.
     */
    private val setpointCallback = object : RequestCallback<Unit, WriteSystemControlError>() {
        override fun onError(e: WriteSystemControlError) {
            super.onError(e)
            activity?.runOnUiThread { viewBinding.setpointConfigView.resetOverride() }
        }

        override fun onSuccess(m: Unit) {
            activity?.runOnUiThread { viewBinding.setpointConfigView.resetOverride() }
        }
    }

    /**
     * Used by onQuickVetoConfirm when the quick veto or another quick mode is written.
     */
    private val quickModeCallback = object : RequestCallback<Unit, WriteSystemControlError>() {
        override fun onSuccess(m: Unit) {
            activity?.runOnUiThread { resetQuickModeState() }
        }

        override fun onError(e: WriteSystemControlError) {
            activity?.runOnUiThread { showErrorToast(e) }
        }

        // A successful write ends the local edit: clearing the flag lets onModuleLoaded draw
        // incoming modules again, and the quick veto view leaves edit mode with the setpoint
        // buttons disabled.
        private fun resetQuickModeState() {
            quickVetoActive = false
            viewBinding.activateQvView.editMode = false
            viewBinding.setpointConfigView.disableButtons()
            viewBinding.btnMode.root.alpha = 1f
            loadingButtonAnimation.hideLoading()
        }

        private fun showErrorToast(e: WriteSystemControlError) {
            Toast.makeText(context, "ERROR: $e", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * These internal accessors expose the current module, the redraw method and the shared view
     * model to other classes in the module.
     */
    internal fun getFacilityModule() = facilityModule

    internal fun showModuleOf(module: FacilityModule) = showModule(module)

    internal fun getFacilityViewModelOf() = facilityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items added by the activity or by other fragments, so only the settings button
        // inflated next remains.
        menu.clear()
        inflater.inflate(R.menu.menu_settings_button, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding =
            FragmentFacilityModuleDetailsBinding.inflate(inflater, container, false)

        setupListeners()
        // LiveData calls the observers only once the view lifecycle is started, which is after
        // this method returns, so loadingButtonAnimation (read in updateSyncState) is assigned by
        // then.
        observeViewModels()
        viewBinding.activateQvView.listener = this
        loadingButtonAnimation =
            ButtonHelper(viewBinding.btnMode.btnOperationMode, viewBinding.btnMode.btnLoading)

        // Swipes only change the selection in the view model; the new module is drawn when
        // selectedModule emits and onModuleLoaded runs.
        viewBinding.root.setOnTouchListener(
            object : SwipeTouchListener(context) {
                override fun onSwipeRight() {
                    facilityViewModel.selectPreviousModule()
                }

                override fun onSwipeLeft() {
                    facilityViewModel.selectNextModule()
                }
            }
        )

        return viewBinding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The settings-style nav bar button opens the time program, the same target as a tap on
        // the timeline.
        return if (item.itemId == R.id.action_nav_bar_button) {
            navigateToTimeProgram()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The guide check runs on the IO dispatcher, and only the navigation to the guide switches
        // to the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val shallShow = userViewModel.shallGuideBeShown(GuideType.SWIPE_ROOMS)
            if (shallShow) {
                withContext(Dispatchers.Main) {
                    GuideFragment.openGuide(findNavControllerOrNull(), GuideType.SWIPE_ROOMS)
                }
            }
        }
    }

    /**
     * Two cases. If a local quick veto is still unconfirmed, the edits are thrown away by
     * reloading the module and drawing it again. Otherwise the module's existing quick mode is
     * cancelled through the view model and the module is redrawn.
     */
    override fun onQuickVetoCancelRequest() {
        Log.d(logTag, "onQuickVetoCancelRequest")
        if (quickVetoActive) {
            quickVetoActive = false
            // Clears the setpoint override so the reloaded module's value can be shown.
            viewBinding.setpointConfigView.resetOverride()
            CoroutineScope(Dispatchers.IO).launch {
                // facilityModule is assigned on the IO thread, and showModule then reads it on the
                // main thread.
                facilityModule = facilityViewModel.loadFacilityModule()
                withContext(Dispatchers.Main) {
                    facilityModule?.let { showModule(it) }
                }
            }
        } else {
            facilityModule?.let {
                facilityViewModel.cancelQuickMode(it)
                showModule(it)
            }
        }
    }

    /**
     * quickVetoActive stays true until quickModeCallback reports success, so incoming modules are
     * still not drawn while the write is pending.
     */
    override fun onQuickVetoConfirm(value: QuickMode) {
        facilityModule?.let {
            it.quickMode = value
            facilityViewModel.writeQuickMode(it, quickModeCallback)
        }
    }

    /**
     * Changes the quick mode only locally, where null clears it, and redraws; nothing is written
     * here.
     */
    override fun onQuickVetoChange(mode: QuickMode?) {
        facilityModule?.let {
            it.quickMode = mode
            Log.d(logTag, "onQuickVetoChange quick veto: ${it.quickMode}")
            showModule(it)
        }
    }

    private fun setupListeners() {
        // The selector reports the chosen mode and its label; applyOperationMode writes the mode
        // and swaps the selector back to the mode button.
        viewBinding.btnModeSelection.setChangeListener(object :
            RoundedSelectionButton.OnChangeListener {
            override fun onModeChanged(selection: OperationMode, label: String?) =
                applyOperationMode(selection, label!!)
        })

        // Cancels the module's quick mode through the view model, without the local redraw that
        // onQuickVetoCancelRequest does.
        viewBinding.btnCancelQm.setOnClickListener {
            facilityModule?.let { facilityViewModel.cancelQuickMode(it) }
        }

        viewBinding.timeline.setOnClickListener { navigateToTimeProgram() }

        // Both buttons open the partner module; updateHeatingCoolingButtons disables the one
        // matching the current type, so only the other can be tapped.
        viewBinding.btnHeating.setOnClickListener { openPartnerModule() }

        viewBinding.btnCooling.setOnClickListener { openPartnerModule() }
    }

    private fun observeViewModels() {
        // Both observers are bound to viewLifecycleOwner and stop when the view is destroyed.
        facilityViewModel.facility.observe(viewLifecycleOwner) {
            onFacilityLoaded(it)
        }

        facilityViewModel.selectedModule.observe(viewLifecycleOwner) {
            onModuleLoaded(it)
        }
    }

    private fun onFacilityLoaded(newFacility: Facility?) {
        facility = newFacility
        // The setpoint text depends on the facility's clocks, so it is recalculated whenever the
        // facility changes, not only when the module does.
        updateSetpointView()
        viewBinding.timeline.dateTime = facility?.systemControlStatus?.systemControllerTime
        viewBinding.btnModeSelection.systemControllerType = facility?.type
    }

    private fun onModuleLoaded(newModule: FacilityModule?) {
        // The setpoint view is configured for every incoming module, even one that is not drawn
        // because a quick veto is being edited.
        newModule?.type?.let { moduleType ->
            viewBinding.setpointConfigView.configure(
                FacilityModuleSelector(moduleType),
                setpointListener,
                lockOnChange = true
            )
        }

        // While a local quick veto is edited, incoming modules are not drawn, so the edit is not
        // overwritten and facilityModule keeps the local copy.
        if (newModule != null && !quickVetoActive) {
            showModule(newModule)
        }

        // updatePartnerModule reads facilityModule, so it uses the module just drawn, or the one
        // being edited during a local quick veto.
        updatePartnerModule()
    }

    private fun resetViews() {
        // Sets the baseline visibility before each redraw; later steps of showModule hide or show
        // views by type and quick mode.
        viewBinding.txvFacilityMode.text =
            StringResources.getStringForTi("ti_room_view_operationMode_label")
        ViewUtils.show(
            viewBinding.btnMode.root,
            viewBinding.txvFacilityMode,
            viewBinding.viewTemperatureColor,
            viewBinding.setpointConfigView,
            viewBinding.imgFacilityModuleIcon
        )
        ViewUtils.hide(
            viewBinding.txvModeDescription,
            viewBinding.btnCancelQm,
            viewBinding.activateQvView,
            viewBinding.txvAwayDuration
        )
    }

    private fun openPartnerModule() {
        partnerModule?.let {
            facilityViewModel.selectModule(it.type, it.id)
        }
    }

    private fun applyOperationMode(mode: OperationMode, label: String) {
        // A write is sent only when the mode really changes; choosing the current mode again just
        // closes the selector.
        if (mode != facilityModule?.operationMode) {
            facilityModule?.operationMode = mode
            facilityViewModel.writeOperationMode(
                facilityModule!!,
                operationModeCallback
            )
        }

        // The reverse of showModeSelector: the mode button comes back with the chosen label, and
        // the selector stays invisible but keeps its space.
        viewBinding.btnMode.root.visibility = View.VISIBLE
        viewBinding.btnModeSelection.visibility = View.INVISIBLE
        viewBinding.btnMode.btnOperationMode.text = label
    }

    /**
     * Chooses which setpoint field to write from the operation mode. For example, a zone in DAY
     * writes daySetPoint, DHW in MANUAL also writes daySetPoint, a ROOM in MANUAL writes
     * manualSetpoint, and AUTO is only logged.
     */
    private fun sendStaticSetpoint() {
        val module = facilityModule ?: return
        when (module.operationMode) {
            OperationMode.MANUAL, OperationMode.ON -> {
                if (module.type == FacilityModuleType.DHW) {
                    module.daySetPoint = viewBinding.setpointConfigView._value
                    facilityViewModel.writeDaySetpoint(
                        module,
                        setpointCallback
                    )
                } else {
                    module.manualSetpoint = viewBinding.setpointConfigView._value
                    facilityViewModel.writeManualSetpoint(
                        module,
                        setpointCallback
                    )
                }
            }
            OperationMode.DAY, OperationMode.NORMAL -> {
                module.daySetPoint = viewBinding.setpointConfigView._value
                facilityViewModel.writeDaySetpoint(
                    module,
                    setpointCallback
                )
            }
            OperationMode.NIGHT, OperationMode.REDUCED -> {
                module.setbackSetPoint = viewBinding.setpointConfigView._value
                facilityViewModel.writeSetbackSetpoint(
                    module,
                    setpointCallback
                )
            }
            else -> Log.d(
                logTag,
                "no matching operation mode to send static setpoint"
            )
        }
    }

    /**
     * This when is an expression with no else, so it must cover every FacilityModuleType value; a
     * new type needs a branch here. The header is set only when the activity implements
     * HeaderTitleListener.
     */
    private fun updateTitle() {
        val title = when (facilityModule?.type) {
            FacilityModuleType.SENSO_HEATING_ZONE,
            FacilityModuleType.SENSO_COOLING_ZONE,
            FacilityModuleType.MULTIMATIC_HEATING_ZONE,
            FacilityModuleType.MULTIMATIC_COOLING_ZONE ->
                getString(R.string.ti_zoneDetail_header_titel)
            FacilityModuleType.ROOM ->
                getString(R.string.ti_roomSettingsDetail_header_title)
            FacilityModuleType.VENTILATION ->
                getString(R.string.ti_houseDetail_view_ventilation_label)
            FacilityModuleType.CIRCULATION ->
                getString(R.string.ti_houseDetail_view_circulation_label)
            FacilityModuleType.DHW ->
                getString(R.string.ti_houseDetail_view_hotwater_label)
            null -> null
        }
        if (title != null) {
            (activity as? HeaderTitleListener)?.setHeaderTitle(title)
        }
    }

    /**
     * Layout for the AWAY quick mode: the timeline and mode button are hidden, the away icon and
     * cancel button are shown, and the setpoint is read-only.
     */
    private fun showAwayView() {
        ViewUtils.hide(viewBinding.timeline, viewBinding.btnMode.root)
        viewBinding.txvFacilityMode.text = facilityModule?.quickMode?.label
        viewBinding.imgFacilityModuleIcon.setImageResource(R.drawable.ic_qa_away_big)
        ViewUtils.show(viewBinding.imgFacilityModuleIcon, viewBinding.btnCancelQm)
        viewBinding.setpointConfigView.disableButtons()

        val start = facilityModule?.quickMode?.start
        val end = facilityModule?.quickMode?.end
        // The range is shown as "start - end" only when both ends are known; otherwise
        // txvAwayDuration stays hidden as resetViews left it.
        if (start != null && end != null) {
            viewBinding.txvAwayDuration.text =
                RemoteStringResources.getDateFormatter().format(start) + " - " +
                        RemoteStringResources.getDateFormatter().format(end)
            ViewUtils.show(viewBinding.txvAwayDuration)
        }
    }

    /**
     * Layout for a quick veto, both a local unconfirmed one and one already on the module.
     * quickVetoActive decides whether the quick veto view is editable.
     */
    private fun setupQvView() {
        facilityModule?.let { updateModuleIcon(it) }

        // With neither an end time nor a duration there is nothing to draw, so the timeline is
        // hidden; otherwise it keeps the visibility set by updateTimeline.
        if (facilityModule?.quickMode?.end == null &&
            facilityModule?.quickMode?.durationInHours == null
        ) {
            Log.d(logTag, "hide timeline because there is no end time and no durationInHours")
            ViewUtils.hide(viewBinding.timeline)
        } else {
            Log.d(logTag, "setupQvView quick veto: ${facilityModule?.quickMode}")
        }

        CoroutineScope(Dispatchers.IO).launch {
            // The quick veto view's clock comes from the gateway time, with the device clock used
            // when the facility or its gateway time is null.
            val time = facilityViewModel.loadFacility()?.gatewayTime ?: LocalDateTime.now()
            withContext(Dispatchers.Main) {
                viewBinding.activateQvView.currentTime = time
            }
        }

        ViewUtils.show(viewBinding.activateQvView, viewBinding.imgFacilityModuleIcon)
        ViewUtils.hide(
            viewBinding.btnMode.root,
            viewBinding.txvFacilityMode,
            viewBinding.txvModeDescription
        )

        // editMode is assigned only when its value differs.
        if (viewBinding.activateQvView.editMode != quickVetoActive) {
            viewBinding.activateQvView.editMode = quickVetoActive
        }

        // A quick veto that is not being edited locally is read-only on the setpoint view.
        if (!quickVetoActive) {
            viewBinding.setpointConfigView.disableButtons()
        }
    }

    private fun updateModuleIcon(newModule: FacilityModule) {
        // A custom icon is loaded with the facility's serial number; if no image comes back, the
        // default icon for the module's iconId is used instead.
        if (newModule.iconId == IconId.CUSTOM) {
            val img = ImagePickerHelper.loadCustomIcon(facility?.serialNumber ?: "", newModule)
            if (img != null) {
                viewBinding.imgFacilityModuleIcon.setImageDrawable(img)
            } else {
                setDefaultIcon(newModule)
            }
        } else {
            setDefaultIcon(newModule)
        }
        ViewUtils.show(viewBinding.imgFacilityModuleIcon)
    }

    private fun setDefaultIcon(newModule: FacilityModule) {
        val resources = requireContext().resources
        // A null iconId falls back to "ic_zone_big". The name is resolved to a resource id at
        // runtime with getIdentifier, which returns 0 when no drawable has that name.
        val drawableName = newModule.iconId?.let {
            IconMapper.getDrawableName(it, IconSize.BIG, IconColor.NORMAL)
        } ?: "ic_zone_big"
        val drawableId = resources.getIdentifier(
            drawableName, "drawable",
            requireContext().packageName
        )
        viewBinding.imgFacilityModuleIcon.setImageResource(drawableId)
    }

    /**
     * Only stops the loading indicator once the module is SYNCED; it never starts it.
     */
    private fun updateLoadingAnimation(newModule: FacilityModule) {
        if (newModule.syncState == SyncState.SYNCED) {
            loadingButtonAnimation.hideLoading()
        }
    }

    /**
     * Central redraw for a module. It binds the module to the layout, the quick veto view and the
     * selector, then decides whether the setpoint buttons are enabled before finishShowModule
     * completes the layout.
     */
    private fun showModule(newModule: FacilityModule) {
        resetViews()
        // Serialises the whole module to JSON with Gson on every redraw.
        Log.d(logTag, "received new facility module: ${Gson().toJson(newModule)}")

        facilityModule = newModule
        viewBinding.setFacilityModule(newModule)
        viewBinding.activateQvView.facilityModule = facilityModule
        // Runs before any type-specific step, so unsynced data is dimmed whatever is drawn
        // afterwards.
        updateSyncState()

        if (newModule.type == FacilityModuleType.CIRCULATION) {
            ViewUtils.hide(
                viewBinding.txvFacilityMode,
                viewBinding.btnMode.root
            )
        }

        viewBinding.btnModeSelection.facilityModule = newModule
        viewBinding.btnMode.btnOperationMode.setOnClickListener { onModeButtonClick() }

        val operationMode = newModule.operationMode
        // Because && binds tighter than ||, the quick veto term means "the module has a QUICK_VETO
        // and no local edit is active". Buttons are disabled for OFF, circulation, ventilation,
        // such a quick veto, or DHW in AUTO; both branches then do the same remaining steps.
        if (operationMode == OperationMode.OFF ||
            newModule.type == FacilityModuleType.CIRCULATION ||
            newModule.type == FacilityModuleType.VENTILATION ||
            newModule.quickMode?.quickMode == QuickModeValue.QUICK_VETO &&
            !quickVetoActive ||
            (newModule.type == FacilityModuleType.DHW &&
                    operationMode == OperationMode.AUTO)
        ) {
            viewBinding.setpointConfigView.disableButtons()
            updateTimeline(newModule)
            finishShowModule(newModule)
        } else {
            viewBinding.setpointConfigView.enableButtons()
            updateTimeline(newModule)
            finishShowModule(newModule)
        }
    }

    private fun finishShowModule(newModule: FacilityModule) {
        viewBinding.btnMode.btnOperationMode.text = newModule.operationMode?.translation
        // A quick mode uses its own layout, which sets the icon itself (setupQvView through
        // updateModuleIcon, the other branches with fixed drawables); otherwise the normal module
        // icon is shown.
        if (newModule.quickMode != null) {
            updateQuickModeView()
        } else {
            updateModuleIcon(newModule)
        }
        updateLoadingAnimation(newModule)
        // Runs after the button state chosen in showModule and may disable the buttons again when
        // the view ends up showing text.
        updateSetpointView()
        updateTitle()
    }

    private fun onModeButtonClick() = showModeSelector()

    /**
     * lastModule fixes the module at call time, so the background load uses it even if
     * facilityModule changes in the meantime. async followed by await runs the load off the main
     * thread, and the button update is posted back through the activity.
     */
    private fun updatePartnerModule() {
        val partnerType = facilityModule?.getPartnerType()
        val lastModule = facilityModule
        // No partner type or no module clears the partner, so both switch buttons are hidden right
        // away.
        if (partnerType == null || lastModule == null) {
            partnerModule = null
            updateHeatingCoolingButtons()
        } else {
            GlobalScope.launch {
                val job = GlobalScope.async {
                    facilityViewModel.loadPartnerModule(partnerType, lastModule)
                }
                partnerModule = job.await()
                activity?.runOnUiThread { updateHeatingCoolingButtons() }
            }
        }
    }

    /**
     * The current type's button is highlighted in the primary colour and disabled, and the other
     * is grey and enabled. For example, SENSO_COOLING_ZONE contains "COOLING", so cooling is
     * highlighted; MULTIMATIC_HEATING_ZONE falls into the else branch.
     */
    private fun updateHeatingCoolingButtons() {
        if (partnerModule == null) {
            ViewUtils.hide(
                viewBinding.btnHeating,
                viewBinding.btnCooling
            )
        } else {
            ViewUtils.show(viewBinding.btnHeating, viewBinding.btnCooling)
            if (facilityModule?.type?.name?.contains("COOLING", ignoreCase = true) == true) {
                viewBinding.btnCooling.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                )
                viewBinding.btnCooling.isEnabled = false
                viewBinding.btnHeating.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.textDarkGreyTwo)
                )
                viewBinding.btnHeating.isEnabled = true
            } else {
                viewBinding.btnHeating.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                )
                viewBinding.btnHeating.isEnabled = false
                viewBinding.btnCooling.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.textDarkGreyTwo)
                )
                viewBinding.btnCooling.isEnabled = true
            }
        }
    }

    /**
     * Called on every slider change and at the end of updateSetpointView; it sets the background
     * colour, then the setpoint type and text colour.
     */
    private fun updateTemperatureColor(f: Float?) {
        ColorUtil.applyModuleBackground(viewBinding.viewTemperatureColor, f, facilityModule)
        updateSetpointType(f)
    }

    /**
     * For the zone, room, ventilation and circulation types listed here, this assignment is the
     * setpoint type the view keeps after updateSetpointView finishes, because that method calls
     * this last. DHW and any other type keep the type they had.
     */
    private fun updateSetpointType(f: Float?) {
        facilityModule?.let { module ->
            when (module.type) {
                FacilityModuleType.MULTIMATIC_HEATING_ZONE,
                FacilityModuleType.MULTIMATIC_COOLING_ZONE,
                FacilityModuleType.SENSO_HEATING_ZONE,
                FacilityModuleType.SENSO_COOLING_ZONE,
                FacilityModuleType.ROOM ->
                    viewBinding.setpointConfigView.setpointType = SetpointType.TEMPERATURE
                FacilityModuleType.VENTILATION ->
                    viewBinding.setpointConfigView.setpointType = SetpointType.LEVEL
                FacilityModuleType.CIRCULATION ->
                    viewBinding.setpointConfigView.setpointType = SetpointType.SETTING
                else -> {
                }
            }
            viewBinding.setpointConfigView.textColor = ColorUtil.getModuleTextColor(module, f)
        }
    }

    /**
     * The displayed setpoint is the module's current setpoint at a reference time: rooms use the
     * gateway time and all other types the system controller time.
     */
    private fun updateSetpointView() {
        val temperature = facilityModule?.let {
            val time = if (it.type == FacilityModuleType.ROOM) {
                facility?.gatewayTime
            } else {
                facility?.systemControlStatus?.systemControllerTime
            }
            it.getCurrentTemperatureSetPoint(time)
        }
        // Default text for the SETTING display; branches below may replace it.
        var text = StringResources.getStringForTi(R.string.ti_zoneDetail_view_ecomode_label)

        // OFF shows the off label and returns early, skipping the type branches and the SETTING
        // and value handling below.
        if (facilityModule?.operationMode == OperationMode.OFF) {
            viewBinding.setpointConfigView.setpointType = SetpointType.SETTING
            viewBinding.setpointConfigView.text =
                StringResources.getStringForTi(R.string.ti_houseDetail_view_offMode_button)
            updateTemperatureColor(temperature)
            return
        }

        when (facilityModule?.type) {
            FacilityModuleType.MULTIMATIC_HEATING_ZONE,
            FacilityModuleType.SENSO_HEATING_ZONE -> {
                // The text case also needs a scheduled mode and no quick veto, neither a local one
                // nor one on the module; any other combination shows a temperature.
                val operationMode = facilityModule?.operationMode
                // eco mode outside of a time period shows a text instead of a temperature
                if ((operationMode == OperationMode.TIME_CONTROLLED ||
                            operationMode == OperationMode.AUTO) &&
                    facilityModule?.isEcoMode == true &&
                    facilityModule?.timeProgram?.getTimePeriodByDateTime(
                        facility?.systemControlStatus?.systemControllerTime
                    ) == null &&
                    !quickVetoActive &&
                    facilityModule?.quickMode?.quickMode != QuickModeValue.QUICK_VETO
                ) {
                    viewBinding.setpointConfigView.setpointType = SetpointType.SETTING
                } else {
                    viewBinding.setpointConfigView.setpointType = SetpointType.TEMPERATURE
                }
            }
            FacilityModuleType.MULTIMATIC_COOLING_ZONE,
            FacilityModuleType.SENSO_COOLING_ZONE,
            FacilityModuleType.ROOM -> viewBinding.setpointConfigView
                .setpointType = SetpointType.TEMPERATURE
            FacilityModuleType.VENTILATION -> {
                viewBinding.setpointConfigView.setpointType = SetpointType.LEVEL
                // Ventilation shows the level value directly, as well as through the shared path
                // below.
                viewBinding.setpointConfigView.setValue(temperature)
            }
            FacilityModuleType.CIRCULATION -> {
                viewBinding.setpointConfigView.setpointType = SetpointType.SETTING
                // In automatic mode, circulation shows ON while the system time falls inside a
                // time program period and OFF otherwise; in other modes it shows its own mode's
                // translation.
                text = if (facilityModule?.isAutomaticMode == true) {
                    if (facilityModule?.timeProgram?.getTimePeriodByDateTime(
                            facility?.systemControlStatus?.systemControllerTime
                        ) != null
                    ) {
                        OperationMode.ON.translation
                    } else {
                        OperationMode.OFF.translation
                    }
                } else {
                    facilityModule?.operationMode?.translation ?: ""
                }
            }
            FacilityModuleType.DHW -> {
                // Hot water shows a temperature when one exists. Otherwise it shows text: the
                // mode's name when not automatic, and the default eco label when automatic.
                if (temperature != null) {
                    viewBinding.setpointConfigView.setpointType = SetpointType.TEMPERATURE
                } else {
                    viewBinding.setpointConfigView.setpointType = SetpointType.SETTING
                    if (facilityModule?.isAutomaticMode == false) {
                        text = facilityModule?.operationMode?.translation ?: ""
                    }
                }
            }
            else -> {
            }
        }

        // A text display disables the buttons for every type whose simple type is not ZONE; zones
        // keep whatever state showModule gave them.
        if (viewBinding.setpointConfigView.setpointType == SetpointType.SETTING) {
            viewBinding.setpointConfigView.text = text
            if (facilityModule?.type?.simpleType != SimpleFacilityModuleType.ZONE) {
                viewBinding.setpointConfigView.disableButtons()
            }
        } else {
            viewBinding.setpointConfigView.setValue(temperature)
        }

        updateTemperatureColor(temperature)
    }

    /**
     * The visibility check reads facilityModule, which showModule has already set to newModule.
     * The timeline is shown in TIME_CONTROLLED or AUTO when there is no quick mode or the quick
     * mode is a quick veto, and hidden otherwise.
     */
    private fun updateTimeline(newModule: FacilityModule) {
        if (listOf(OperationMode.TIME_CONTROLLED, OperationMode.AUTO)
                .contains(facilityModule?.operationMode)
        ) {
            if (newModule.quickMode == null ||
                newModule.quickMode?.quickMode == QuickModeValue.QUICK_VETO
            ) {
                ViewUtils.show(viewBinding.timeline)
            } else {
                ViewUtils.hide(viewBinding.timeline)
            }
        } else {
            ViewUtils.hide(viewBinding.timeline)
        }
        viewBinding.timeline.facilityModule = newModule
        viewBinding.timeline.quickVeto = newModule.quickMode
        viewBinding.timeline.dateTime =
            facility?.systemControlStatus?.systemControllerTime
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the hidden view, so the button and the
     * selector can swap without moving the layout.
     */
    private fun showModeSelector() {
        viewBinding.btnMode.root.visibility = View.INVISIBLE
        viewBinding.btnModeSelection.visibility = View.VISIBLE
    }

    private fun navigateToTimeProgram() {
        findNavControllerOrNull()?.navigate(R.id.facilityModuleTimeProgramFragment)
    }

    private fun updateQuickModeView() {
        // A quick veto and AWAY have their own layouts; any other quick mode shows its icon and
        // description, hides the setpoint and offers the cancel button.
        when (facilityModule?.quickMode?.quickMode) {
            QuickModeValue.QUICK_VETO -> setupQvView()
            QuickModeValue.AWAY -> showAwayView()
            else -> {
                facilityModule?.quickMode?.let {
                    viewBinding.imgFacilityModuleIcon.setImageResource(QuickModeIconResolver.getIconResId(it.quickMode, true))
                    viewBinding.imgFacilityModuleIcon.visibility = View.VISIBLE
                }
                viewBinding.txvModeDescription.text = facilityModule?.quickMode?.description
                ViewUtils.hide(
                    viewBinding.btnMode.root,
                    viewBinding.txvFacilityMode,
                    viewBinding.viewTemperatureColor,
                    viewBinding.setpointConfigView
                )
                ViewUtils.show(viewBinding.txvModeDescription, viewBinding.btnCancelQm)
            }
        }
    }

    /**
     * Unsynced module data dims the content to 0.5, but the mode button is dimmed only if it is
     * not already loading. The timeline is dimmed separately by the time program's sync state,
     * where null also counts as unsynced.
     */
    private fun updateSyncState() {
        viewBinding.setpointConfigView.syncState = facilityModule?.syncState
        if (facilityModule?.syncState == SyncState.SYNCED) {
            viewBinding.btnMode.root.alpha = 1f
            viewBinding.contentLayout.alpha = 1f
        } else {
            if (!loadingButtonAnimation.isLoading()) {
                viewBinding.btnMode.root.alpha = 0.5f
            }
            viewBinding.contentLayout.alpha = 0.5f
        }
        if (facilityModule?.timeProgram?.syncState == SyncState.SYNCED) {
            viewBinding.timeline.alpha = 1f
        } else {
            viewBinding.timeline.alpha = 0.5f
        }
    }
}
