/*
 * Shows and edits the time program and the optional day and setback setpoints of the facility
 * module selected in the shared FacilityViewModel. Edits are tracked per item through the
 * dirty-flag slots of SaveChangesFragment. onResume observes the selected module and applies any
 * time program returned from the RBR flow; updateViews then pushes the module into the setpoint
 * views and into each TimePeriodsDayView. Copying a day takes a snapshot, starts an action mode
 * and offers paste on the other days; closing the mode without applying restores the snapshot.
 * Saving writes the time program and each setpoint the module has, and clears the matching flag
 * when each write succeeds.
 */
package com.elvafen.remotecontrol.controls.timeprograms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.ActionMode
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs

import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.controls.shared.DirtyState
import com.elvafen.remotecontrol.controls.shared.DirtyStateListener
import com.elvafen.remotecontrol.controls.shared.FacilityModuleSelector
import com.elvafen.remotecontrol.controls.shared.SaveChangesFragment
import com.elvafen.remotecontrol.enums.FacilityModuleCapabilities
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.utils.SetpointChangeListener
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel

import com.elvafen.remotecontrol.api.services.RequestCallback

import com.elvafen.remotecontrol.utils.findNavControllerOrNull

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.elvafen.android.mobildialog3.databinding.FacilityModuleTimeProgramBinding

/**
 * The day views call copyTimePeriods and pasteTimePeriods on this fragment, because
 * setupCopyHandlers installs it as their CopyTimePeriodsHandler.
 */
open class FacilityModuleTimeProgramFragment : SaveChangesFragment(), CopyTimePeriodsHandler {

    private val viewModel: FacilityViewModel by activityViewModels()
    private val navArgs: FacilityModuleTimeProgramFragmentArgs by navArgs()
    /**
     * The module being displayed and edited. It is null until the first non-null emission, and
     * every use goes through safe calls. Pastes and restores change it in place.
     */
    private var facilityModule: FacilityModule? = null
    /**
     * A copy of the time program, taken when copying starts. onDestroyActionMode puts it back
     * unless Apply was chosen, and afterwards it is null again.
     */
    private var timeProgram: TimeProgram? = null
    /**
     * Non-null only while the copy action mode is open. onDestroyActionMode clears it.
     */
    private var actionMode: ActionMode? = null
    /**
     * Set in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: FacilityModuleTimeProgramBinding
    private var selector: FacilityModuleSelector? = null
    /**
     * Holds the source day's list itself, not a copy. pasteTimePeriods makes copies of its
     * entries.
     */
    private var copiedTimePeriods: List<TimePeriod>? = null

    /**
     * Used as the save action. The time program write is started whenever a module is loaded. Each
     * setpoint is written only if the module already has a non-null value for it. The apply blocks
     * first copy the slider value into that same module object, so the module keeps the saved
     * value.
     */
    private var setpointSaveHandler = DirtyStateListener {
        facilityModule?.let { fm ->
            viewModel.writeTimeProgram(fm, writeSuccessHandler)

            if (facilityModule?.daySetPoint != null) {
                viewModel.writeDaySetpoint(
                    fm.apply { daySetPoint = viewBinding.daySetpointView.setpoint },
                    daySetpointWriteCallback
                )
            }

            if (facilityModule?.setbackSetPoint != null) {
                viewModel.updateModuleFan(
                    fm.apply { setbackSetPoint = viewBinding.setbackSetpointView.setpoint },
                    setbackSetpointWriteCallback
                )
            }
        }
    }

    /**
     * Clears only the DAY_SETPOINT slot, and only on success. No other outcome is handled here.
     */
    private val daySetpointWriteCallback = object :
        RequestCallback<Unit, WriteSystemControlError>() {
        override fun onSuccess(result: Unit) {
            setItemState(
                FacilityModuleTimeProgramDirtyFlags.DAY_SETPOINT.ordinal,
                DirtyState.UNCHANGED
            )
        }
    }

    /**
     * Same as the day callback, but for the SETBACK_SETPOINT slot after the updateModuleFan write.
     */
    private val setbackSetpointWriteCallback = object :
        RequestCallback<Unit, WriteSystemControlError>() {
        override fun onSuccess(result: Unit) {
            setItemState(
                FacilityModuleTimeProgramDirtyFlags.SETBACK_SETPOINT.ordinal,
                DirtyState.UNCHANGED
            )
        }
    }

    /**
     * Only inflates the layout and wires the listeners. Module data appears once the observer in
     * onResume fires.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FacilityModuleTimeProgramBinding.inflate(inflater, container, false)

        viewBinding.layoutBtnGeneralSettings.root.setOnClickListener {
            navigateToSettings()
        }

        viewBinding.daySetpointView.setpointListener = daySetpointChangeListener
        viewBinding.setbackSetpointView.setpointListener = setbackSetpointChangeListener

        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()

        // Coming from the RBR Assistant: mark the time program as changed.
        if (navArgs.rbrConfig != null) {
            // The navigation args are the same on every resume, so each resume with rbrConfig
            // marks the time program as changed again.
            setItemState(
                FacilityModuleTimeProgramDirtyFlags.TIME_PROGRAM.ordinal,
                DirtyState.CHANGED
            )
        }

        // Registered on every resume and scoped to the view lifecycle.
        viewModel.selectedModule.observe(viewLifecycleOwner) { fm ->
            if (fm != null) {
                // Keep the locally edited module while there are unsaved changes,
                // unless we are coming from the RBR Assistant.
                if (!hasChanges || navArgs.rbrConfig != null) {
                    facilityModule = fm
                }

                // If the user has returned with a time program from the RBR Config, then we need to apply that here.
                val rbrConfigTimeProgram = navArgs.rbrConfigTimeProgram
                if (rbrConfigTimeProgram != null) {
                    // Sets the returned program on the emitted module. That object becomes
                    // facilityModule whenever rbrConfig is also present or nothing is pending.
                    fm.timeProgram = rbrConfigTimeProgram

                    // Hide the sync status if we are presenting a modified time program.
                    viewBinding.syncStatus.visibility = View.GONE

                    // Mark the time program as changed.
                    setItemState(
                        FacilityModuleTimeProgramDirtyFlags.TIME_PROGRAM.ordinal,
                        DirtyState.CHANGED
                    )
                }
                updateViews()
            }
        }

        // Runs again on every resume, so each day view gets the handlers again.
        setupCopyHandlers()
    }

    /**
     * Three slots, one per flag. Each flag's ordinal is its slot index.
     */
    override val itemCount: Int = FacilityModuleTimeProgramDirtyFlags.values().size

    override val saveAction: DirtyStateListener
        get() = setpointSaveHandler

    /**
     * saveChanges really means "restore the snapshot on close". It starts true each time a mode is
     * created; only Apply sets it to false, which keeps the pasted periods. Closing any other way,
     * such as the done button, restores the snapshot.
     */
    private val actionModeCallback = object : ActionMode.Callback {
        private var saveChanges = true

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_actionmode_time_program, menu)
            saveChanges = true
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.action_apply_copy -> {
                    saveChanges = false
                    actionMode?.finish()
                    // Asks the activity to rebuild its options menu once the mode has ended.
                    activity?.invalidateOptionsMenu()
                    return true
                }
            }
            return false
        }


        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null

            // Reset the copy state of all day views.
            val children = viewBinding.layoutWeek.children
            for (view in children) {
                if (view is TimePeriodsDayView) {
                    view.cancelCopy()
                }
            }

            // Restores the program from before the copy. The TIME_PROGRAM slot set in
            // copyTimePeriods is left CHANGED.
            if (saveChanges) {
                facilityModule?.timeProgram = timeProgram
                timeProgram = null
                updateViews()
            }
        }
    }

    /**
     * Only onValueChanged marks the day setpoint as changed. The start and finish callbacks do
     * nothing.
     */
    private val daySetpointChangeListener = object : SetpointChangeListener {
        override fun onValueChangeStarted() {

        }

        override fun onValueChangeFinished() {

        }

        override fun onValueChanged() {
            setItemState(
                FacilityModuleTimeProgramDirtyFlags.DAY_SETPOINT.ordinal,
                DirtyState.CHANGED
            )
        }
    }

    /**
     * Same as the day listener, but it marks the SETBACK_SETPOINT slot.
     */
    private val setbackSetpointChangeListener = object : SetpointChangeListener {
        override fun onValueChangeStarted() {

        }

        override fun onValueChangeFinished() {

        }

        override fun onValueChanged() {
            setItemState(
                FacilityModuleTimeProgramDirtyFlags.SETBACK_SETPOINT.ordinal,
                DirtyState.CHANGED
            )
        }
    }

    /**
     * Called after the time program write. It launches on Dispatchers.Main so the flag update and
     * the navigation run on the UI thread.
     */
    private val writeSuccessHandler = {
        CoroutineScope(Dispatchers.Main).launch {
            setItemState(
                FacilityModuleTimeProgramDirtyFlags.TIME_PROGRAM.ordinal,
                DirtyState.UNCHANGED
            )

            // If we are saving data coming from the RBR Assistant, we need to return to the success screen.
            // If we are just saving regular data, navigate up the navigation stack.
            if (navArgs.rbrConfig != null) {
                // Builds a deep link into the main graph at the RBR success destination, passes
                // rbrConfig under the key "rbrConfig", and sends it. If there is no nav
                // controller, nothing happens.
                findNavControllerOrNull()
                    ?.createDeepLink()
                    ?.setGraph(R.navigation.main_navigation)
                    ?.setDestination(R.id.rbrAssistantInstalledDeviceSuccess)
                    ?.setArguments(Bundle().apply { putParcelable("rbrConfig", navArgs.rbrConfig) })
                    ?.createPendingIntent()
                    ?.send()

            } else {
                // Plain saves return to the previous screen.
                findNavControllerOrNull()?.popBackStack()
            }
        }
    }

    /**
     * The declaration order fixes each ordinal, and so each dirty slot. Reordering the flags
     * changes what each slot means, and itemCount follows the number of entries.
     */
    enum class FacilityModuleTimeProgramDirtyFlags {
        TIME_PROGRAM,
        DAY_SETPOINT,
        SETBACK_SETPOINT
    }

    /**
     * children covers only the direct children of layoutWeek. A TimePeriodsDayView nested deeper
     * would get no handlers.
     */
    private fun setupCopyHandlers() {
        viewBinding.layoutWeek.children.forEach {
            if (it is TimePeriodsDayView) {
                it.copyTimePeriodsHandler = this
                it.setAdapterListener(copyTimePeriodsHandler)
            }
        }
    }

    /**
     * Marks the time program as changed before anything else. Example: copying from one of seven
     * direct day views shows paste buttons on the other six. If the module has no time program, no
     * new snapshot is taken.
     */
    override fun copyTimePeriods(sourceDay: String) {
        setItemState(FacilityModuleTimeProgramDirtyFlags.TIME_PROGRAM.ordinal, DirtyState.CHANGED)

        facilityModule?.timeProgram?.let {
            this.timeProgram = TimeProgram(it)
        }

        // If the host is not a MainNavigationActivity, no action mode starts and actionMode stays
        // null.
        actionMode = (activity as? MainNavigationActivity)?.startSupportActionMode(actionModeCallback)
        val children = viewBinding.layoutWeek.children
        for (view in children) {
            if (view is TimePeriodsDayView) {
                if (view.day == sourceDay) {
                    // Keeps a reference to the source day's list. It is null if that day has no
                    // entry.
                    copiedTimePeriods = facilityModule?.timeProgram?.dayTimePrograms?.get(sourceDay)
                } else {
                    view.showPasteButton()
                }
            }
        }
    }

    override fun pasteTimePeriods(targetDay: String) {
        // Each target gets a fresh ArrayList of new TimePeriod objects built from the copied ones.
        // If nothing was copied, the target day stays as it is.
        copiedTimePeriods?.mapTo(ArrayList()) { TimePeriod(it) }?.let {
            // Replaces the target day's periods with the new list.
            facilityModule?.timeProgram?.dayTimePrograms?.set(targetDay, it)
        }

        // The views are redrawn first, then only the target day's view shows its confirm button.
        updateViews()

        viewBinding.layoutWeek.children.forEach {
            if (it is TimePeriodsDayView) {
                if (it.day == targetDay) {
                    it.showConfirmButton()
                }
            }
        }
    }

    /**
     * Uses the generated settings direction. If there is no nav controller, nothing happens.
     */
    private fun navigateToSettings() {
        findNavControllerOrNull()
            ?.navigate(FacilityModuleTimeProgramFragmentDirections.settings())
    }

    /**
     * Runs only when both sliders are visible. post waits until the day slider has been laid out,
     * so its height is measured before the setback slider is set to match it.
     */
    private fun updateSetpointHeights() {
        if (viewBinding.daySetpointView.isVisible && viewBinding.setbackSetpointView.isVisible) {
            viewBinding.daySetpointView.viewBinding.sliderLayout.post {
                // Match the height of the setback slider to the day slider.
                val height = viewBinding.daySetpointView.viewBinding.sliderLayout.height
                viewBinding.setbackSetpointView.viewBinding.sliderLayout.layoutParams.height =
                    height
                viewBinding.setbackSetpointView.viewBinding.sliderLayout.requestLayout()
            }
        }
    }

    private fun updateDescription() {
        // The else branch covers every other type, and also a null module or type.
        viewBinding.description.text = when (facilityModule?.type) {
            FacilityModuleType.DHW -> StringResources.getStringForTi(R.string.ti_houseEdit_view_hotwaterScheduleDescription_text)
            FacilityModuleType.VENTILATION -> StringResources.getStringForTi(R.string.ti_houseEdit_view_ventilationScheduleDescription_text)
            FacilityModuleType.CIRCULATION -> StringResources.getStringForTi(R.string.ti_houseEdit_view_circulationScheduleDescription_text)
            else -> StringResources.getStringForTi(R.string.ti_roomEdit_view_setSchedule_text)
        }
    }

    private fun updateViews() {
        // The selector is looked up by module type. If none is found, the settings button and its
        // divider are hidden.
        selector = FacilityModuleSelector.selectorsByType[facilityModule?.type]
        viewBinding.layoutBtnGeneralSettings.title.text = facilityModule?.name
        viewBinding.daySetpointView.setFacilityModule(facilityModule)
        viewBinding.setbackSetpointView.setFacilityModule(facilityModule)
        if (selector?.hasCapability(FacilityModuleCapabilities.HAS_SETTINGS_PAGE) == true) {
            ViewUtils.show(
                viewBinding.layoutBtnGeneralSettings.root,
                viewBinding.dividerAfterGeneralSettings
            )
        } else {
            ViewUtils.hide(
                viewBinding.layoutBtnGeneralSettings.root,
                viewBinding.dividerAfterGeneralSettings
            )
        }

        // The divider needs both setpoints, while the layout needs either one. Example: with only
        // a day setpoint, the layout is shown and the divider is hidden.
        if (facilityModule?.daySetPoint != null && facilityModule?.setbackSetPoint != null) {
            viewBinding.dividerSetpoints.visibility = View.VISIBLE
        } else {
            viewBinding.dividerSetpoints.visibility = View.GONE
        }

        if (facilityModule?.daySetPoint != null || facilityModule?.setbackSetPoint != null) {
            viewBinding.setpointLayout.visibility = View.VISIBLE
        } else {
            viewBinding.setpointLayout.visibility = View.GONE
        }

        updateDescription()
        updateSetpointHeights()
        updateDayViews()

        // The value is true when isSynced() returns true. Sync status is therefore visible only
        // when that result is false or missing and there are no pending changes.
        val hasOutdatedTimePrograms = facilityModule?.timeProgram?.isSynced() == true
        viewBinding.syncStatus.visibility =
            if (hasOutdatedTimePrograms || hasChanges) View.GONE else View.VISIBLE
    }

    /**
     * Every day view gets the same module reference, not a copy.
     */
    private fun updateDayViews() {
        viewBinding.layoutWeek.children.forEach {
            if (it is TimePeriodsDayView) {
                it.facilityModule = facilityModule
            }
        }
    }

    /**
     * Despite its name, this is the adapter listener for adding and editing periods. Both paths
     * hand the next screen a copy of the time program, so nothing changes here until that screen
     * returns.
     */
    private val copyTimePeriodsHandler =
        object : TimePeriodsAdapter.Listener {
            override fun onAddTimePeriod(day: String) {
                facilityModule?.timeProgram?.let {
                    val timePeriods = TimeProgram(it)
                    // Default mode for Circulation is always "ON".
                    val mode = if (facilityModule?.type == FacilityModuleType.CIRCULATION) {
                        OperationMode.ON
                    } else {
                        null
                    }

                    // The new period starts at the time calculateStartTimeForNewTimePeriod gives
                    // for that day. Its mode is ON for circulation modules and null for all
                    // others.
                    val addDirection = FacilityModuleTimeProgramFragmentDirections.addTimePeriod(
                        facilityModule!!, day, timePeriods,
                        TimePeriod(
                            timePeriods.calculateStartTimeForNewTimePeriod(day),
                            mode = mode
                        ),
                        navArgs.rbrConfig
                    )
                    findNavControllerOrNull()?.navigate(addDirection)
                }
            }

            override fun onEditTimePeriod(day: String, timePeriodIndex: Int) {
                facilityModule?.timeProgram?.let {

                    val timePeriods = TimeProgram(it)

                    // Copies the period at the index, then removes it from the program copy. The
                    // edit screen receives the program without that period, plus the period on its
                    // own. A missing day fails the !!, and an index out of range fails the get.
                    val timePeriod =
                        TimePeriod(timePeriods.dayTimePrograms[day]?.get(timePeriodIndex)!!)
                    timePeriods.dayTimePrograms[day]?.removeAt(timePeriodIndex)

                    // The first period of an event program uses its own direction.
                    val direction =
                        if (it.type == TimeProgramType.EVENTS && timePeriodIndex == 0) {
                            // Example: editing index 0 of an EVENTS program uses
                            // addFirstTimePeriod. Any other index, or any other program type, uses
                            // addTimePeriod.
                            FacilityModuleTimeProgramFragmentDirections.addFirstTimePeriod(
                                facilityModule!!, day, timePeriods, timePeriod,
                                navArgs.rbrConfig
                            )
                        } else {
                            FacilityModuleTimeProgramFragmentDirections.addTimePeriod(
                                facilityModule!!,
                                day,
                                timePeriods,
                                timePeriod,
                                navArgs.rbrConfig
                            )
                        }
                    findNavControllerOrNull()?.navigate(direction)
                }
            }
        }
}
