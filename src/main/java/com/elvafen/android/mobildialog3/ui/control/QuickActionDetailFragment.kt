/*
 * Shows one quick action, lets the user edit its setpoint, start, end or day count, and toggle it
 * per zone, then sends the result through the shared QuickActionViewModel. A QuickActionContainer
 * comes in through the arguments or updateFragmentData and is applied by applyContainer, which
 * seeds editedQuickMode and the local states list. The user edits only those two local copies; the
 * saved container stays unchanged and is the baseline that submitChanges compares against to
 * choose what to cancel and what to send. Each resume or unhide runs refreshView, which reloads
 * both copies from the arguments before redrawing. The views are touched only once onCreateView
 * has set viewBinding.
 */
package com.elvafen.android.mobildialog3.ui.control

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.ButtonHelper
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.AwayMode
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.QuickActionContainer
import com.elvafen.remotecontrol.model.app.QuickActionState
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.utils.DateTimeUtils
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.utils.RepeatTimer
import com.elvafen.remotecontrol.utils.TemperatureFormatter
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.bind
import com.elvafen.remotecontrol.viewmodel.QuickActionViewModel
import com.elvafen.android.mobildialog3.databinding.QuickActionDetailBinding
import com.elvafen.remotecontrol.utils.getDays
import com.elvafen.remotecontrol.utils.getTextForDate
import com.elvafen.remotecontrol.utils.showDayPicker
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import org.threeten.bp.LocalDateTime
import com.elvafen.remotecontrol.api.services.ProgressRequestCallback
import com.elvafen.remotecontrol.api.services.RequestCallback

/**
 * Fragment for quick action.
 */
class QuickActionDetailFragment : QuickActionFragment(),
    QuickActionStateToggleAdapter.QuickActionStateToggleListener {
    /**
     * Set in onCreateView; the date observers and applyContainer can run before that, so they
     * check isInitialized first.
     */
    private lateinit var viewBinding: QuickActionDetailBinding

    /**
     * Switches the submit button between its normal, cancel and loading looks; it is created from
     * the bottom buttons in onCreateView.
     */
    private lateinit var loadingButtonAnimationUtil: ButtonHelper

    /**
     * The host activity, set in onAttach and cleared in onDetach; the lifecycle callbacks use it
     * with !! and so need the fragment to be attached.
     */
    private var listener: QuickActionFragment.QuickActionFragmentCallbacks? = null

    /**
     * The saved container, assigned only in applyContainer; refreshView checks isInitialized to
     * spot a fragment that never got one.
     */
    private lateinit var quickActionContainer: QuickActionContainer

    /**
     * Created in setUpStateList over the same states list, so every change to states must be
     * followed by notifyDataSetChanged.
     */
    private lateinit var quickActionStateToggleAdapter: QuickActionStateToggleAdapter

    /**
     * local commit. So it is possible to undo changes before sending it to viewModel.
     */
    private var editedQuickMode: QuickMode? = null

    /**
     * Tag passed to every Logger call in this fragment.
     */
    val logTag: String = LogTags.getTag(this)

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance.
     */
    private val viewModel: QuickActionViewModel by activityViewModels()

    /**
     * Editable copy of the container's states, one toggle per entry; the entry whose
     * facilityModuleReference is null is the main state for the whole facility.
     */
    private val states = mutableListOf<QuickActionState>()

    /**
     * The initial value is read while editedQuickMode is still null, so it starts as null.
     * Delegates.observable calls the block on every assignment, even when the value is unchanged,
     * which is how updateViews redraws the start date by assigning it again. The block first
     * redraws and then copies the value into editedQuickMode.
     */
    private val fromDateTimeProperty: ReadWriteProperty<Any?, LocalDateTime?> =
        Delegates.observable(editedQuickMode?.start) { _, _, time ->
            if (this::viewBinding.isInitialized) {

                // Multimatic cooling-for-days works with a day count rather than a start date, so
                // the start row is hidden.
                if (isMultimaticCoolingForDays()) {
                    ViewUtils.hide(viewBinding.txvDateFrom, viewBinding.txvDateFromLabel)
                } else {
                    // A null time or a null text from getTextForDate hides both the date and its
                    // label.
                    time?.let { getTextForDate(it, isSensoAway()) }?.let { str ->
                        viewBinding.txvDateFrom.text = str
                        ViewUtils.show(viewBinding.txvDateFrom, viewBinding.txvDateFromLabel)
                    } ?: run {
                        ViewUtils.hide(viewBinding.txvDateFrom, viewBinding.txvDateFromLabel)
                    }
                }

            }

            // Writes back only on a real change, so redraws that assign the same value do not log.
            if (editedQuickMode?.start != time) {
                editedQuickMode?.start = time
                Logger.debug(logTag, "delegated change for start with $time")
            }
        }

    /**
     * Same pattern as the start date, but in Multimatic cooling-for-days mode the end time is
     * shown as a day count. While the action is active that count goes into the description text;
     * otherwise the duration field with its minus and plus buttons shows it.
     */
    private val untilDateTimeProperty: ReadWriteProperty<Any?, LocalDateTime?> =
        Delegates.observable(editedQuickMode?.end) { _, _, time ->
            if (this::viewBinding.isInitialized) {

                if (isMultimaticCoolingForDays()) {
                    val quickActionContainer = quickActionContainer

                    // Day count from getDays; the buttons, repeaters and day picker keep it within
                    // 1 to 99.
                    val daysRemained =
                        getDays(time)
                    // Only logs; the value below 1 is still shown.
                    if (daysRemained < 1) Logger.warn(
                        logTag,
                        "Invalid remaining Duration for QuickMode $editedQuickMode -> $daysRemained"
                    )

                    // Singular text only for exactly one day, so 0 and 2 both take the plural.
                    val strRes =
                        if (daysRemained == 1) R.string.ti_quickActionforXDays_view_daySingular_text else R.string.ti_quickActionforXDays_view_dayPlural_text
                    val units = getString(strRes)

                    // An active action can't be edited, so only the remaining days are shown as
                    // text and the duration controls are hidden.
                    if (quickActionContainer.isActive) {
                        viewBinding.txvQaDescription.text =
                            getString(
                                R.string.ti_quickAction_view_qm_cooling_for_x_days_active_text,
                                daysRemained.toString(),
                                units
                            )

                        ViewUtils.hide(
                            viewBinding.txvQaDuration,
                            viewBinding.txvQaDurationUnit,
                            viewBinding.btnQaDurationMinus,
                            viewBinding.btnQaDurationPlus
                        )
                    } else {
                        viewBinding.txvQaDuration.text = daysRemained.toString()
                        viewBinding.txvQaDurationUnit.text = units

                        // Dims each button at its limit: at 1 day the minus button is drawn at
                        // 0.3, at 99 days the plus button is.
                        viewBinding.btnQaDurationMinus.alpha = if (daysRemained > 1) 1f else 0.3f
                        viewBinding.btnQaDurationPlus.alpha = if (daysRemained < 99) 1f else 0.3f

                        ViewUtils.show(
                            viewBinding.txvQaDuration,
                            viewBinding.txvQaDurationUnit,
                            viewBinding.btnQaDurationMinus,
                            viewBinding.btnQaDurationPlus
                        )
                    }


                    // The until date is hidden because the day count replaces it.
                    ViewUtils.hide(viewBinding.txvDateUntil, viewBinding.txvDateUntilLabel)

                } else {

                    // Every other mode uses dates, so the day-count controls stay hidden.
                    ViewUtils.hide(
                        viewBinding.txvQaDuration,
                        viewBinding.txvQaDurationUnit,
                        viewBinding.btnQaDurationMinus,
                        viewBinding.btnQaDurationPlus
                    )

                    time?.let { getTextForDate(it, isSensoAway()) }?.let { str ->
                        viewBinding.txvDateUntil.text = str
                        ViewUtils.show(viewBinding.txvDateUntil, viewBinding.txvDateUntilLabel)
                    } ?: run {
                        ViewUtils.hide(viewBinding.txvDateUntil, viewBinding.txvDateUntilLabel)
                    }

                }
            }

            // Keeps editedQuickMode.end in line with what the UI shows; this is the value
            // submitChanges sends.
            if (editedQuickMode?.end != time) {
                editedQuickMode?.end = time
                Logger.debug(logTag, "delegated change for end with $time")
            }
        }

    /**
     * Every read and write goes through fromDateTimeProperty, so each assignment also redraws the
     * views.
     */
    private var fromDateTime: LocalDateTime? by fromDateTimeProperty

    /**
     * Assignments from the repeaters, the day picker and updateViews all pass through the until
     * observer.
     */
    private var untilDateTime: LocalDateTime? by untilDateTimeProperty

    private val handler = Handler()
    /**
     * Fires its block repeatedly with the given handler while bound to a button; the block ignores
     * ticks while the action is active.
     */
    private val decrementTemperatureRepeater = RepeatTimer(handler, 200) {
        if (!quickActionContainer.isActive) {
            // Steps of 0.5 degrees; changeSetpoint clamps the result to the 5 to 30 range.
            changeSetpoint(-0.5f)
        }
    }
    private val incrementTemperatureRepeater = RepeatTimer(handler, 200) {
        if (!quickActionContainer.isActive) {
            changeSetpoint(0.5f)
        }
    }
    /**
     * Trims the end date one day per tick, down to 1 day. A date past the cap is pulled straight
     * back to 99: with 104 days it subtracts 5 in one step.
     */
    private val decrementDurationRepeater = RepeatTimer(handler, 200) {
        if (!quickActionContainer.isActive) untilDateTime?.let { endDate ->
            val days = getDays(endDate)
            if (days > 99) {
                untilDateTime = endDate.minusDays((days - 99).toLong())
            } else if (days > 1) {
                untilDateTime = endDate.minusDays(1)
            }
        }
    }
    /**
     * Adds one day per tick while the count is below 99, so the count goes no higher than 99 this
     * way.
     */
    private val incrementDurationRepeater = RepeatTimer(handler, 200) {
        if (!quickActionContainer.isActive) untilDateTime?.let { endDate ->
            if (getDays(endDate) < 99) {
                untilDateTime = endDate.plusDays(1)
            }
        }
    }

    /**
     * The setpoint and duration buttons get their repeaters through bind rather than click
     * listeners; the date texts and their labels both open the same pickers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setUpListeners() {
        viewBinding.btnQaBack.setOnClickListener { onBackClick() }

        viewBinding.bottomButtons.btnSubmit.setOnClickListener { submitChanges() }

        viewBinding.btnQaSetpointMinus.bind(decrementTemperatureRepeater)
        viewBinding.btnQaSetpointPlus.bind(incrementTemperatureRepeater)

        viewBinding.txvQaDuration.setOnClickListener { onDurationClick() }

        viewBinding.btnQaDurationMinus.bind(decrementDurationRepeater)
        viewBinding.btnQaDurationPlus.bind(incrementDurationRepeater)

        viewBinding.txvDateFrom.setOnClickListener { onFromDateClick() }
        viewBinding.txvDateFromLabel.setOnClickListener { onFromDateLabelClick() }

        viewBinding.txvDateUntil.setOnClickListener { onUntilDateClick() }
        viewBinding.txvDateUntilLabel.setOnClickListener { onUntilDateLabelClick() }
    }

    /**
     * With a Senso away mode that has exactly one state, the title is that module's display name.
     * If the reference or name is null, it falls back to the all-modules holiday label. All other
     * cases use the container's own label.
     */
    private fun bindContainer(quickActionContainer: QuickActionContainer) {
        if (quickActionContainer.quickModeValue == QuickModeValue.AWAY &&
            quickActionContainer.facilityType == SystemcontrollerType.SENSO &&
            quickActionContainer.states.size == 1
        ) {
            quickActionContainer.states.last().facilityModuleReference?.displayName?.let { displayName ->
                viewBinding.txvQaLabel.text = displayName
            } ?: kotlin.run {
                viewBinding.txvQaLabel.setText(R.string.ti_quickAction_holiday_allModules_label)
            }
        } else {
            viewBinding.txvQaLabel.setText(quickActionContainer.label)
        }

        viewBinding.txvQaDescription.setText(quickActionContainer.text)
        viewBinding.imgQaIcon.setImageResource(quickActionContainer.icon)
    }

    /**
     * Stable ids are turned on before the adapter is attached; nested scrolling is off so the list
     * scrolls with its parent.
     */
    private fun setUpStateList() {
        viewBinding.recViewQaPerZone.let { recyclerView ->
            quickActionStateToggleAdapter = QuickActionStateToggleAdapter(states, this).apply {
                setHasStableIds(true)
            }

            recyclerView.adapter = quickActionStateToggleAdapter
            recyclerView.isNestedScrollingEnabled = false
        }
    }

    /**
     * Redraws everything from quickActionContainer and editedQuickMode, so both must be set first;
     * refreshView only calls this when the container is initialized.
     */
    private fun updateViews() {
        bindContainer(quickActionContainer)

        // While the action is active only the value is shown and the plus and minus buttons are
        // hidden.
        updateSetpointViews(editedQuickMode?.setpoint, showButtons = !quickActionContainer.isActive)

        // The per-zone toggle list appears only for several states and never for away mode.
        if (quickActionContainer.states.size > 1 && quickActionContainer.quickModeValue != QuickModeValue.AWAY) {
            viewBinding.recViewQaPerZone.visibility = View.VISIBLE
        } else {
            viewBinding.recViewQaPerZone.visibility = View.GONE
        }
        // Assigning these again fires both observers, which draws the date rows or the day count
        // even when the values did not change.
        fromDateTime = editedQuickMode?.start
        untilDateTime = editedQuickMode?.end

        // Non-Multimatic cooling-for-days hides the description, while the Multimatic variant
        // needs it because the until observer writes the remaining days into it.
        if (quickActionContainer.quickModeValue == QuickModeValue.COOLING_FOR_X_DAYS && quickActionContainer.facilityType != SystemcontrollerType.MULTIMATIC) {
            ViewUtils.hide(viewBinding.txvQaDescription)
        } else {
            ViewUtils.show(viewBinding.txvQaDescription)
        }

        // Three cases for the submit button: an active action with at most one state offers abort
        // in cancel mode with the back button hidden; several states offer save; otherwise
        // activate.
        if (quickActionContainer.isActive && quickActionContainer.states.size <= 1) {
            viewBinding.btnQaBack.visibility = View.INVISIBLE

            viewBinding.bottomButtons.btnSubmit.text =
                getString(R.string.ti_quickAction_view_abort_button)
            loadingButtonAnimationUtil.setCancelMode(true)

        } else if (quickActionContainer.states.size > 1) {
            viewBinding.btnQaBack.visibility = View.VISIBLE

            viewBinding.bottomButtons.btnSubmit.text =
                getString(R.string.ti_quickActionZone_view_save_button)
            loadingButtonAnimationUtil.setCancelMode(false)
        } else {
            viewBinding.btnQaBack.visibility = View.VISIBLE

            viewBinding.bottomButtons.btnSubmit.text =
                getString(R.string.ti_quickAction_view_activate_button)
            loadingButtonAnimationUtil.setCancelMode(false)
        }

    }

    /**
     * Picker for the start; it does nothing while the action is active. The two delegate objects
     * themselves are passed, so the picker sees both bounds and any value it writes goes through
     * the observers.
     */
    private fun onFromDateClick() {
        if (!quickActionContainer.isActive) DateTimeUtils.showDatePicker(
            DateTimeUtils.DateType.START,
            context,
            fromDateTimeProperty,
            untilDateTimeProperty,
            isSensoAway()
        )
    }

    /**
     * The label opens the same start picker as the date text.
     */
    private fun onFromDateLabelClick() {
        if (!quickActionContainer.isActive) DateTimeUtils.showDatePicker(
            DateTimeUtils.DateType.START,
            context,
            fromDateTimeProperty,
            untilDateTimeProperty,
            isSensoAway()
        )
    }

    /**
     * Picker for the end, again given both delegates and ignored while active.
     */
    private fun onUntilDateClick() {
        if (!quickActionContainer.isActive) DateTimeUtils.showDatePicker(
            DateTimeUtils.DateType.END,
            context,
            fromDateTimeProperty,
            untilDateTimeProperty,
            isSensoAway()
        )
    }

    /**
     * The label opens the same end picker as the date text.
     */
    private fun onUntilDateLabelClick() {
        if (!quickActionContainer.isActive) DateTimeUtils.showDatePicker(
            DateTimeUtils.DateType.END,
            context,
            fromDateTimeProperty,
            untilDateTimeProperty,
            isSensoAway()
        )
    }

    /**
     * The host decides what going back means.
     */
    private fun onBackClick() {
        listener?.onBackPressed()
    }

    /**
     * Offers 1 to 99 days, preselected with the current count. A choice of n sets the end to now
     * plus n days and leaves the start unchanged; for example, picking 3 on any day gives an end
     * three days from now.
     */
    private fun onDurationClick() {
        if (!quickActionContainer.isActive) activity?.let { activity ->
            showDayPicker(
                activity,
                getDays(untilDateTime),
                1..99,
                { untilDateTime = LocalDateTime.now().plusDays(it.toLong()) })
        }
    }

    /**
     * Reloads state from the arguments before redrawing, so edits saved by applyContainer, and
     * containers from updateFragmentData, come back after the fragment is hidden or paused.
     */
    private fun refreshView() {
        Logger.debug(logTag, "updateFragmentView")
        restoreFromBundle(arguments)
        // Still uninitialized when the fragment was created with a null container, because
        // getParcelable then returns null and applyContainer never runs; the whole activity is
        // closed.
        if (!::quickActionContainer.isInitialized) {
            requireActivity().finish()
        } else {
            // An active action disables the host's controls again after onResume or
            // onHiddenChanged enabled them.
            if (quickActionContainer.isActive) listener!!.setEnabled(false)
            updateViews()
        }
    }

    /**
     * The editing mode is restored before the container because applyContainer compares the two.
     * If the restored mode matches the container's mode, the local edits and toggles are kept;
     * otherwise both are rebuilt from the container.
     */
    private fun restoreFromBundle(bundle: Bundle?) {
        bundle?.getParcelable<QuickMode>("quickActionEditing")?.let {
            // Copied so that edits don't change the parcelable held in the arguments.
            editedQuickMode = it.copy()
        }
        bundle?.getParcelable<QuickActionContainer>("quickActionContainer")?.let {
            applyContainer(it)
        }
    }

    /**
     * @return true if any changes was made to [editedQuickMode]
     */
    private fun changeSetpoint(
        difference: Float,
        minSetpoint: Float = 5.0f,
        maxSetpoint: Float = 30.0f
    ): Boolean {
        // A null setpoint, as for ventilation or hot-water away modes, or a zero step leaves the
        // value unchanged and just redraws.
        val currentSetpoint = editedQuickMode?.setpoint
        return if (currentSetpoint != null && difference != 0.0f) {
            // Clamped to the given range: 29.8 plus 0.5 gives 30.3, which becomes 30; 5.2 minus
            // 0.5 gives 4.7, which becomes 5.
            val newSetpoint = max(min(currentSetpoint + difference, maxSetpoint), minSetpoint)
            updateSetpointViews(newSetpoint, minSetpoint, maxSetpoint, !quickActionContainer.isActive)
            // At a limit the clamped value equals the old one, so nothing is stored and false is
            // returned.
            if (currentSetpoint != newSetpoint) {
                editedQuickMode?.setpoint = newSetpoint
                Logger.info(
                    logTag,
                    "temperature was changed from $currentSetpoint to $newSetpoint"
                )
                true
            } else {
                false
            }
        } else {
            updateSetpointViews(currentSetpoint, minSetpoint, maxSetpoint, !quickActionContainer.isActive)
            false
        }
    }

    /**
     * A null setpoint hides the value and both buttons. Otherwise each button is dimmed to 0.3 at
     * its limit, and showButtons picks between the editable and the read-only look.
     */
    private fun updateSetpointViews(
        setpoint: Float?,
        minSetpoint: Float = 5.0f,
        maxSetpoint: Float = 30.0f,
        showButtons: Boolean
    ) {
        if (setpoint == null) {
            ViewUtils.hide(
                viewBinding.btnQaSetpointMinus,
                viewBinding.txvQaSetpoint,
                viewBinding.btnQaSetpointPlus
            )
        } else {
            viewBinding.btnQaSetpointMinus.alpha = if (setpoint > minSetpoint) 1f else 0.3f
            viewBinding.btnQaSetpointPlus.alpha = if (setpoint < maxSetpoint) 1f else 0.3f
            viewBinding.txvQaSetpoint.text = TemperatureFormatter.format(setpoint, false, 0.3f)

            if (showButtons) {
                ViewUtils.show(
                    viewBinding.btnQaSetpointMinus,
                    viewBinding.txvQaSetpoint,
                    viewBinding.btnQaSetpointPlus
                )
            } else {
                ViewUtils.hide(viewBinding.btnQaSetpointMinus, viewBinding.btnQaSetpointPlus)
                ViewUtils.show(viewBinding.txvQaSetpoint)
            }
        }
    }

    /**
     * Senso away mode, for which the date texts are built in their own form.
     */
    private fun isSensoAway(): Boolean =
        quickActionContainer.facilityType == SystemcontrollerType.SENSO && quickActionContainer.quickModeValue == QuickModeValue.AWAY

    /**
     * The only case in which the end time is edited as a day count.
     */
    private fun isMultimaticCoolingForDays(): Boolean =
        (quickActionContainer.facilityType == SystemcontrollerType.MULTIMATIC) && (quickActionContainer.quickModeValue == QuickModeValue.COOLING_FOR_X_DAYS)

    /**
     * Creates the [QuickMode] used when the container's states don't provide one.
     */
    private fun createDefaultQuickMode(container: QuickActionContainer): QuickMode {
        // Needs at least one state, because the away case reads states.last().
        return when (container.quickModeValue) {
            // Runs from now until one day later, with a 20 degree setpoint. A module type of null
            // also gets 20, because null is not in the array.
            QuickModeValue.AWAY -> AwayMode(
                LocalDateTime.now(),
                LocalDateTime.now().plusDays(1),
                // ventilation and hot water modules have no setpoint
                if (container.states.last().facilityModuleReference?.type !in arrayOf(
                        FacilityModuleType.VENTILATION,
                        FacilityModuleType.DHW
                    )
                ) 20.0f else null
            )
            // Only the mode value and a one-day span from now; no setpoint is given.
            QuickModeValue.COOLING_FOR_X_DAYS -> QuickMode(
                container.quickModeValue,
                LocalDateTime.now(),
                LocalDateTime.now().plusDays(1)
            )
            else -> QuickMode(container.quickModeValue)
        }
    }

    /**
     * Applies a new saved container and binds its header if the view exists. The edit and the
     * toggle list are rebuilt only when the container's mode differs from the current edit, or
     * when there is no edit, for example after clearEditing.
     */
    private fun applyContainer(container: QuickActionContainer) {
        quickActionContainer = container
        if (::viewBinding.isInitialized) bindContainer(container)

        val containerQuickMode = container.quickModeValue
        // Local copy for the comparison; the new mode is stored through this.editedQuickMode.
        val editedQuickMode = editedQuickMode
        if (containerQuickMode != editedQuickMode?.quickMode) {
            // Prefers the last state's own mode, copied so local edits stay out of the container;
            // otherwise it builds a default.
            val lastStateWithQuickMode =
                container.states.last().quickMode?.copy()
            val qmDefault = lastStateWithQuickMode ?: createDefaultQuickMode(container)

            this.editedQuickMode = qmDefault
            // The new edit is saved in the arguments so the next restoreFromBundle keeps it
            // instead of building it again.
            arguments = (arguments ?: Bundle()).also {
                it.putParcelable("quickActionEditing", qmDefault)
            }

            states.clear()
            states.addAll(container.states)

            // Makes the main toggle match the components, using the saved active flag.
            updateStateToggles(quickActionContainer.isActive)
        }

        // The adapter exists only after onCreateView, but applyContainer can run earlier.
        if (::quickActionStateToggleAdapter.isInitialized) {
            quickActionStateToggleAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Keeps the main state (the one without a facility module reference) in line with the
     * states of the single components.
     */
    private fun updateStateToggles(isActive: Boolean) {
        // With no main state, which is the case for a single component, nothing is done.
        val indexOfMain = states.indexOfFirst { it.facilityModuleReference == null }
        if (indexOfMain >= 0) {
            val mainIsActive = states[indexOfMain].quickMode != null

            // isActive means the component was switched on, or that the saved container is active.
            // The main state takes the edited mode only when no component is left off; for
            // example, with zones A and B where B is off, switching B on activates the main too.
            if (isActive && !mainIsActive) {
                if (states.none { it.facilityModuleReference != null && it.quickMode == null }) {
                    // all components are active, so the main should be active as well
                    states[indexOfMain] = states[indexOfMain].copy(quickMode = editedQuickMode)
                    // Returns early so the deactivate branch below does not run.
                    return
                }
            }

            // a component was deactivated, so the main is no longer active
            if (!isActive && mainIsActive) {
                states[indexOfMain] = states[indexOfMain].copy(quickMode = null)
            }
        }
    }

    /**
     * Works out which modules to switch off and which to switch on, compared with the saved
     * container. When both lists are empty and not null, nothing is sent; otherwise the cancel
     * goes out before the send.
     */
    private fun submitChanges() {
        val mainState = states.find { it.facilityModuleReference == null }
        val statesToActivate: List<FacilityModuleReference>? =
            getReferencesToActivate(mainState)
        val statesToDeactivate: List<FacilityModuleReference>? =
            getReferencesToDeactivate(mainState)

        val callback = getProgressRequestCallback(statesToDeactivate, statesToActivate)

        val qmCommitted = editedQuickMode
        if (qmCommitted != null) {
            // A null list is not empty here, so any null list leads to sending.
            if (statesToActivate != null && statesToActivate.isEmpty() &&
                statesToDeactivate != null && statesToDeactivate.isEmpty()
            ) {
                callback.progress = 0
            } else {
                loadingButtonAnimationUtil.showLoading()
                viewModel.cancelQuickMode(qmCommitted.quickMode, statesToDeactivate, callback)
                viewModel.sendQuickMode(qmCommitted, statesToActivate, callback)
                callback.progress = 2
            }
        } else {
            // Sent through the callback so the loading state is cleared the same way as for a
            // failed request.
            Logger.error(logTag, "not editing a QuickMode!")
            callback.onError(WriteSystemControlError.UNKNOWN)
        }
    }

    /**
     * Both lists are captured when the callback is built, so onSuccess judges by what was
     * submitted even if the toggles change later.
     */
    private fun getProgressRequestCallback(
        statesToDeactivate: List<FacilityModuleReference>?,
        statesToActivate: List<FacilityModuleReference>?
    ): ProgressRequestCallback {
        return ProgressRequestCallback(object : RequestCallback<Unit, WriteSystemControlError>(null) {
            override fun onError(e: WriteSystemControlError) {
                super.onError(e)
                Logger.error(logTag, "errored: ${quickActionContainer.quickModeValue} ($e)")

                // Results can come in on another thread, so the button is reset on the UI thread,
                // and only while an activity is attached.
                activity?.runOnUiThread {
                    loadingButtonAnimationUtil.hideLoading()
                }
            }

            override fun onSuccess(resultData: Unit) {
                super.onSuccess(resultData)
                Logger.error(logTag, "succeded: ${quickActionContainer.quickModeValue}")

                activity?.runOnUiThread {
                    loadingButtonAnimationUtil.hideLoading()
                    val listener = listener
                    if (listener != null) {
                        // Nothing was switched off: the host is set busy only for system off when
                        // the activation list is null or non-empty, and always when that list is
                        // empty. Any cancel, including a whole-facility one with a null list,
                        // closes the screen.
                        if (statesToDeactivate != null && statesToDeactivate.isEmpty()) {
                            if (statesToActivate == null || statesToActivate.isNotEmpty()) {
                                listener.setBusy(quickActionContainer.quickModeValue == QuickModeValue.SYSTEM_OFF)
                            } else {
                                listener.setBusy(true)
                            }
                        } else {
                            // just continue to the main screen
                            listener.onFinish()
                        }
                    }
                }
            }
        })
    }

    /**
     * Returns null when the main toggle is on and the saved main state does not already run this
     * mode. Otherwise it lists the states toggled on that the saved container has without a mode.
     * An inactive single state gives its own reference, or null if it is the main state.
     */
    private fun getReferencesToActivate(mainState: QuickActionState?): List<FacilityModuleReference>? {
        return if (quickActionContainer.isActive || states.size != 1) {
            // A saved main state that is missing also counts as not running, so a switched-on main
            // gives null.
            if (mainState != null && mainState.quickMode != null && findModeForReference(null)?.quickMode != quickActionContainer.quickModeValue) {
                null
            } else {
                states.filter { state ->
                    state.quickMode != null && findModeForReference(state.facilityModuleReference) == null
                }.mapNotNull { it.facilityModuleReference }
            }
        } else {
            val singleState = states.last()
            singleState.facilityModuleReference?.let { listOf(it) }
        }
    }

    /**
     * With an inactive container or several states, this returns null when the saved container
     * has the mode for the whole facility (its main state or every component) and every toggle is
     * off. Otherwise it returns the toggled-off states that the saved container still has. For an
     * active single state, it returns that state's reference.
     */
    private fun getReferencesToDeactivate(mainState: QuickActionState?): List<FacilityModuleReference>? {
        // An inactive single state goes to the else branch, which returns its own reference
        // whether or not it is on.
        return if (!quickActionContainer.isActive || states.size != 1) {
            // Worked out from the saved container, not from the local toggles.
            val wholeFacility = findModeForReference(null) != null ||
                quickActionContainer.states.none { it.facilityModuleReference != null && it.quickMode == null }
            if (quickActionContainer.isActive && wholeFacility && states.all { it.quickMode == null }) {
                null // if all are deselected, we can just deactivate the main quickAction
            } else {
                // Example: the saved container has zones A and B with the mode; switching off only
                // B gives [B].
                states.filter { state ->
                    state.quickMode == null && findModeForReference(state.facilityModuleReference) != null
                }.mapNotNull { it.facilityModuleReference }
            }
        } else {
            val singleState = states.last()
            singleState.facilityModuleReference?.let { listOf(it) }
        }
    }

    /**
     * Looks in the saved container, not the local states; a null reference matches the main state.
     */
    private fun findModeForReference(reference: FacilityModuleReference?): QuickMode? {
        return quickActionContainer.states.find { it.facilityModuleReference == reference }?.quickMode
    }

    /**
     * The host activity must provide the callbacks; any other context throws at once.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is QuickActionFragment.QuickActionFragmentCallbacks) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnQuickActionDetailInteractionListener")
        }
    }

    /**
     * Only builds the views and their listeners; the content is drawn later by refreshView in
     * onResume.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        Logger.debug(logTag, "onCreateView")
        viewBinding = QuickActionDetailBinding.inflate(inflater, container, false)

        loadingButtonAnimationUtil =
            ButtonHelper(viewBinding.bottomButtons.btnSubmit, viewBinding.bottomButtons.btnLoading)
        // Default text until updateViews chooses activate, save or abort.
        viewBinding.bottomButtons.btnSubmit.text =
            getString(R.string.ti_quickAction_view_activate_button)
        setUpListeners()
        setUpStateList()

        return viewBinding.root
    }

    /**
     * Cleared so the fragment doesn't keep the activity; onSuccess checks for null, but the
     * lifecycle callbacks do not.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Showing again enables the host and reloads from the arguments; hiding disables it.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            listener!!.setEnabled(true)
            refreshView()
        } else {
            listener!!.setEnabled(false)
        }
    }

    /**
     * The host is enabled first so that refreshView can disable it again for an active action.
     */
    override fun onResume() {
        super.onResume()
        Logger.debug(logTag, "onResume")
        listener!!.setEnabled(true)
        refreshView()
    }

    /**
     * Drops the edit from both the arguments and the field, so the next applyContainer always
     * builds a fresh edit, since a null edit never matches the container's mode.
     */
    fun clearEditing() {
        arguments = (arguments ?: Bundle()).also {
            it.remove("quickActionEditing")
        }
        this.editedQuickMode = null
    }

    /**
     * Applies an updated [QuickActionContainer] and keeps it in the arguments.
     */
    override fun updateFragmentData(quickActionContainer: QuickActionContainer) {
        applyContainer(quickActionContainer)
        // Stored after applying so that refreshView's restoreFromBundle applies the same container
        // again.
        arguments = (arguments ?: Bundle()).also {
            it.putParcelable("quickActionContainer", quickActionContainer)
        }
    }

    /**
     * The main toggle sets every state, itself included, on or off with the edited mode. A
     * component toggle changes only that entry and then brings the main state into line.
     */
    override fun onSwitchCheckedChanged(checked: Boolean, position: Int) {
        Logger.debug(logTag, "onSwitchCheckedChanged $checked $position")
        val state = states[position]
        if (state.facilityModuleReference == null) {
            for (i in states.indices) {
                // Shadows the outer state on purpose; each entry is replaced only when its on or
                // off status differs from checked.
                val state = states[i]
                if (checked && state.quickMode == null) {
                    // just set to edited mode
                    states[i] = state.copy(quickMode = editedQuickMode)
                } else if (!checked && state.quickMode != null) {
                    // just reset
                    states[i] = state.copy(quickMode = null)
                }
            }
        } else {
            // Entries switched on share the editedQuickMode instance, so later setpoint or date
            // edits reach them too.
            states[position] = state.copy(quickMode = if (checked) editedQuickMode else null)
            updateStateToggles(checked)
        }

        // The whole list is refreshed because the main entry may have changed along with the one
        // that was toggled.
        quickActionStateToggleAdapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * @param quickActionContainer the [QuickActionContainer] to be displayed.
         *
         * @return the created [QuickActionDetailFragment] -> ready to be used.
         */
        fun createInstance(
            quickActionContainer: QuickActionContainer?
        ): QuickActionDetailFragment {
            // A null container is stored as is; refreshView then finds no container and finishes
            // the activity.
            return QuickActionDetailFragment().also {
                val bundle = Bundle()
                bundle.putParcelable("quickActionContainer", quickActionContainer)
                it.arguments = bundle
            }
        }
    }
}
