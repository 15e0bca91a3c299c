/*
 * Shows the dashboard for the currently selected facility: a two-column grid of module tiles, a
 * facility picker, the outside temperature and a quick-action button, or, in place of the grid,
 * one child notification fragment for a migrated, initializing, offline, updating or incompatible
 * facility. Data arrives through three observers on the activity-scoped FacilityViewModel,
 * registered in onCreateView. Modules are sorted off the main thread with stored per-module data,
 * then copied into facilityModules on the main thread. Facility and facility-list updates refresh
 * selectedFacility, the picker, the migration views and the displayed content. Drag reordering
 * comes back through updateTileSortation, which saves each tile's position.
 */
package com.elvafen.remotecontrol.controls

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.ui.control.QuickActionItemTouchCallback
import com.elvafen.android.mobildialog3.ui.control.QuickActionsActivity
import com.elvafen.android.mobildialog3.ui.control.SystemInitFragment
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideFragment
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideType
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.TemperatureUtil
import com.elvafen.android.mobildialog3.utils.ViewStyler
import com.elvafen.remotecontrol.controls.dashboard.FacilityMigratedNotificationFragment
import com.elvafen.remotecontrol.controls.dashboard.FacilityModuleAdapter
import com.elvafen.remotecontrol.controls.dashboard.FacilityModuleSpanSizeLookup
import com.elvafen.remotecontrol.controls.dashboard.FacilityNotCompatibleNotificationFragment
import com.elvafen.remotecontrol.controls.dashboard.FacilityOfflineNotificationFragment
import com.elvafen.remotecontrol.controls.dashboard.FacilitySpinnerAdapter
import com.elvafen.remotecontrol.controls.dashboard.FacilityUpdatingNotificationFragment
import com.elvafen.remotecontrol.enums.Capability
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.PermanentFacilityModuleData
import com.elvafen.remotecontrol.utils.GeneralUtils
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.RoomDividerDecoration
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.remotecontrol.viewmodel.UserViewModel
import com.elvafen.android.mobildialog3.databinding.FragmentControlBinding
import com.elvafen.remotecontrol.utils.QuickModeIconResolver
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList

/**
 * Serves as the module adapter's click and drag listener, so tile taps, drag starts and finished
 * reorders all come back to this fragment.
 */
class ControlFragment : Fragment(), FacilityModuleAdapter.ModuleClickListener,
    FacilityModuleAdapter.DragStartListener {

    companion object {
        /**
         * The tag is taken from the companion object; some log calls below pass the fragment to
         * LogTags.getTag instead, so their tag may differ.
         */
        private val TAG = LogTags.getTag(this)
    }

    /**
     * Assigned in onCreateView; any view access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: FragmentControlBinding

    /**
     * The last value emitted by facilityViewModel.facility, null until the first emission. Every
     * reader uses safe calls, so a null facility falls through to the default branches, such as
     * showDashboardContent in updateDisplayedContent.
     */
    private var selectedFacility: Facility? = null
    private lateinit var facilityModuleAdapter: FacilityModuleAdapter
    /**
     * Created in setupModuleRecyclerView; onStartDrag dereferences it with !! and relies on that
     * setup having run.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    private lateinit var facilityListAdapter: FacilitySpinnerAdapter
    /**
     * Records which notification fragment sits in flChildFragment, so the show methods commit a
     * replace only when the type changes; null means the dashboard grid is showing.
     */
    private var childFragment: Fragment? = null

    /**
     * Recomputed by updateInitializingState and read by updateDisplayedContent to pick the
     * system-init screen.
     */
    private var isInitializing = false
    /**
     * Shared by all three launch methods: once any of them navigates, none of them navigates again
     * for this fragment instance, and the shown code never resets it.
     */
    private var migrationNavigationStarted = false
    /**
     * Set just before updateFacilityPicker calls setSelection, so the onItemSelected callback that
     * follows is not taken for a user choice. That callback clears it again.
     */
    private var facilityWasSelectedProgrammatically = false
    /**
     * Holds the latest module-processing coroutine; each new emission cancels it, so a slower,
     * older fetch cannot overwrite a newer list.
     */
    private var modulesJob: Job? = null

    /**
     * Passed by reference to FacilityModuleAdapter and FacilityModuleSpanSizeLookup, so it must be
     * changed in place and followed by a notify call; it never contains hidden modules.
     */
    private val facilityModules: ArrayList<FacilityModule> = ArrayList()
    /**
     * Wrapped by the spinner adapter; it is kept sorted by name, so a picker position is an index
     * into this list.
     */
    private val facilities: ArrayList<Facility> = ArrayList()

    // global objects
    private val facilityViewModel by activityViewModels<FacilityViewModel>()
    /**
     * Both view models are scoped to the activity and are therefore shared with the other screens
     * of that activity, such as the module detail screen.
     */
    private val userViewModel by activityViewModels<UserViewModel>()

    /**
     * Statuses for which updateMigrationStatusViews opens the migration-finish destination.
     */
    private val migrationInProgressStatuses = listOf(
        MigrationStatus.FW_UPDATE_IN_PROGRESS,
        MigrationStatus.MIGRATION_TOKEN_ISSUED,
        MigrationStatus.MIGRATION_TOKEN_VALIDATION_FAILED,
        MigrationStatus.MIGRATION_TOKEN_VALIDATED
    )

    /**
     * Clearing childFragment makes the next show call commit a new fragment even if one of the
     * same type was shown before.
     */
    private fun showDashboardContent() {
        ViewUtils.show(viewBinding.nscrvFragmentControl)
        ViewUtils.hide(viewBinding.flChildFragment)
        childFragment = null
    }

    /**
     * All five notification helpers follow one pattern: swap the container's visibility with the
     * grid, then replace the child only if its type differs. This keeps repeated facility updates
     * from recreating the child fragment and losing its state.
     */
    private fun showNotCompatibleNotification() {
        ViewUtils.show(viewBinding.flChildFragment)
        ViewUtils.hide(viewBinding.nscrvFragmentControl)

        if (childFragment !is FacilityNotCompatibleNotificationFragment) {
            childFragment = FacilityNotCompatibleNotificationFragment()
            childFragmentManager.beginTransaction().replace(
                viewBinding.flChildFragment.id, childFragment!!
            )
                .commit()
        }
    }

    private fun showOfflineNotification() {
        ViewUtils.show(viewBinding.flChildFragment)
        ViewUtils.hide(viewBinding.nscrvFragmentControl)

        if (childFragment !is FacilityOfflineNotificationFragment) {
            childFragment = FacilityOfflineNotificationFragment()
            childFragmentManager.beginTransaction().replace(
                viewBinding.flChildFragment.id, childFragment!!
            )
                .commit()
        }
    }

    private fun showMigratedNotification() {
        ViewUtils.show(viewBinding.flChildFragment)
        ViewUtils.hide(viewBinding.nscrvFragmentControl)

        if (childFragment !is FacilityMigratedNotificationFragment) {
            childFragment = FacilityMigratedNotificationFragment()
            childFragmentManager.beginTransaction().replace(
                viewBinding.flChildFragment.id, childFragment!!
            )
                .commit()
        }
    }

    private fun showUpdatingNotification() {
        ViewUtils.show(viewBinding.flChildFragment)
        ViewUtils.hide(viewBinding.nscrvFragmentControl)

        if (childFragment !is FacilityUpdatingNotificationFragment) {
            childFragment = FacilityUpdatingNotificationFragment()
            childFragmentManager.beginTransaction().replace(
                viewBinding.flChildFragment.id, childFragment!!
            )
                .commit()
        }
    }

    private fun showSystemInitFragment() {
        ViewUtils.show(viewBinding.flChildFragment)
        ViewUtils.hide(viewBinding.nscrvFragmentControl)

        if (childFragment !is SystemInitFragment) {
            childFragment = SystemInitFragment()
            childFragmentManager.beginTransaction().replace(
                viewBinding.flChildFragment.id, childFragment!!
            )
                .commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        viewBinding = FragmentControlBinding.inflate(inflater, container, false)
        viewBinding.btnQuickAction.setOnClickListener { openQuickActions() }

        // Must run before the observers fire, because they call facilityModuleAdapter directly.
        // LiveData delivers only once the view lifecycle is started, after onCreateView returns,
        // which is also why facilityListAdapter, assigned further down, is ready when the facility
        // observer calls updateFacilityPicker.
        setupModuleRecyclerView()

        facilityViewModel.modules.observe(viewLifecycleOwner) { facilityModulesLiveData ->
            modulesJob?.cancel()
            // fetchFacility and fetchPermanentModuleData run on the IO dispatcher. toMutableList
            // gives a separate list, so sortWith reorders only this copy; the module objects
            // themselves are shared, and applySortation sets fields on them.
            modulesJob = CoroutineScope(Dispatchers.IO).launch {
                val applyModules = facilityModulesLiveData.toMutableList()
                // The facility is fetched again rather than taken from selectedFacility. If it or
                // its serial number is null, the permanent data is null, and every module ends up
                // with no sortation index and showCurrentTemperature false.
                val facility = facilityViewModel.fetchFacility()
                val permanentFacilityModuleDataList =
                    facility?.serialNumber?.let { facilityViewModel.fetchPermanentModuleData(it) }

                // The shared list and the adapter are touched only on the main thread, because the
                // RecyclerView reads facilityModules while it lays out.
                withContext(Dispatchers.Main) {
                    applySortation(applyModules, permanentFacilityModuleDataList)
                    facilityModules.clear()
                    // Hidden modules are dropped after sorting, so adapter positions count only
                    // visible tiles; these are the positions updateTileSortation later saves.
                    facilityModules.addAll(applyModules.filter { !it.isHidden })
                    facilityModuleAdapter.notifyDataSetChanged()
                    // Both follow the refill because they inspect facilityModules.
                    updateQuickActionButton()
                    updateInitializingState()
                }

                // kick off user guide after all room views have been shown
                if (facilityModulesLiveData.any { it.type == FacilityModuleType.ROOM }) {
                    // shallGuideBeShown runs on the IO thread; only the navigation switches to
                    // Main.
                    if (userViewModel.shallGuideBeShown(GuideType.SORT_ROOMS)) {
                        withContext(Dispatchers.Main) {
                            GuideFragment.openGuide(findNavControllerOrNull(), GuideType.SORT_ROOMS)
                        }
                    }
                }
            }
        }

        // Order matters here: migration views may open a dialog or navigate,
        // updateInitializingState picks which content is visible, and the picker and button are
        // then brought in line with the new facility.
        facilityViewModel.facility.observe(viewLifecycleOwner) { facility ->
            selectedFacility = facility
            Log.d(
                LogTags.getTag(this),
                "update selected facility to ${selectedFacility?.name} (${selectedFacility?.serialNumber}) "
            )
            updateMigrationStatusViews()
            updateInitializingState()
            updateOutsideTemperature()
            // The adapter's facility is replaced only when it differs by equals, which avoids
            // needless adapter work on repeated emissions.
            if (facilityModuleAdapter.selectedFacility != selectedFacility) {
                Log.d(LogTags.getTag(this), "update selected facility in module adapter")
                facilityModuleAdapter.selectedFacility = selectedFacility
            }
            updateFacilityPicker()
            updateQuickActionButton()
        }

        viewBinding.imvMigrationInfoBg.setOnClickListener {
            triggerMigrationAssistant()
        }

        // Fires both for user picks and for the programmatic setSelection in updateFacilityPicker;
        // the flag tells the two apart.
        viewBinding.facilityPicker.onItemSelectedListener = createFacilitySelectedListener()

        facilityListAdapter =
            FacilitySpinnerAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                facilities
            )
        viewBinding.facilityPicker.adapter = facilityListAdapter

        facilityViewModel.facilities.observe(viewLifecycleOwner) { facilities ->
            Log.d(
                LogTags.getTag(this),
                "new list of facilites arrived with selected facilities: ${
                    facilities.filter { it.isSelected }.map { it.serialNumber }
                }"
            )

            this.facilities.clear()
            // The spinner adapter wraps this same list, so it is changed in place and not
            // replaced, and is told of each change: a picker still counting a longer list would
            // read past its end.
            this.facilities.addAll(
                facilities.sortedBy { it.name }
            )
            // The spinner is notified before updateFacilityPicker, so its item count matches the
            // list before setSelection is called with an index into it.
            facilityListAdapter.notifyDataSetChanged()
            updateFacilityPicker()
        }

        ViewStyler.style(activity)
        return viewBinding.root
    }

    /**
     * For example, with facilities [A, B, C] and B selected, picking C while the flag is false
     * calls selectFacility(C). The view model then emits C, and the facility observer updates
     * selectedFacility and the picker. A pick that matches the current serial, or one made while
     * the flag is set, only clears the flag.
     */
    private fun createFacilitySelectedListener() = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // The position indexes the same name-sorted list the spinner adapter shows.
            val facilityToSelect = facilities[position]

            if (!facilityWasSelectedProgrammatically
                && facilityToSelect.serialNumber != selectedFacility?.serialNumber
            ) {
                facilityViewModel.selectFacility(facilityToSelect.serialNumber)
                Log.d(TAG, "select facility: ${facilityToSelect.serialNumber}")
                return
            }

            Log.d(
                TAG,
                "ignore facility selection update for facility ${facilityToSelect.serialNumber} because it was set programmatically"
            )

            facilityWasSelectedProgrammatically = false

            Log.d(TAG, "reset facilityWasSelectedProgrammatically")
        }

        override fun onNothingSelected(p0: AdapterView<*>?) {
            // ignore
        }
    }

    /**
     * Finds the selected facility's index in the sorted list and moves the picker there if it
     * shows another facility. For example, with [A, B, C] and B selected, index 1 is chosen; if
     * the picker shows A, the flag is set and setSelection(1) is called. If the facility is not in
     * the list, for instance before the list arrives, only a warning is logged and the picker's
     * visibility is left unchanged.
     */
    private fun updateFacilityPicker() {
        val facilityIndexToSelect = facilities.indexOfFirst {
            it.serialNumber == selectedFacility?.serialNumber
        }

        if (facilityIndexToSelect >= 0) {
            // Read from the list: after it shrank, the picker's position can lie past its end.
            val facilityPickerSelection = facilities.getOrNull(viewBinding.facilityPicker.selectedItemPosition)

            if (facilityPickerSelection?.serialNumber != selectedFacility?.serialNumber) {
                Log.d(
                    TAG,
                    "update facility picker to facility ${facilities.getOrNull(facilityIndexToSelect)?.serialNumber} with index $facilityIndexToSelect"
                )
                // Must be set before setSelection, because the onItemSelected callback that
                // setSelection causes is what clears it.
                facilityWasSelectedProgrammatically = true
                viewBinding.facilityPicker.setSelection(facilityIndexToSelect)

                facilityListAdapter.notifyDataSetChanged()
            } else {
                Log.d(LogTags.getTag(this), "facility picker already had the correct facility")
            }

            // hide facility picker if we only have one facility
            if (facilities.size > 1) {
                ViewUtils.show(viewBinding.layoutFacilitySelector)
            } else {
                ViewUtils.hide(viewBinding.layoutFacilitySelector)
            }
        } else {
            Log.w(
                TAG,
                "could not find facility ${selectedFacility?.serialNumber} in list of facilities"
            )
        }
    }

    /**
     * Called by the adapter when a tile's drag begins, and handed on to the ItemTouchHelper
     * attached in setupModuleRecyclerView.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper!!.startDrag(viewHolder)
    }

    private fun setupModuleRecyclerView() {
        val recyclerView = viewBinding.recyclerViewFacilityModules

        /* add decoration to make our grid look better
         * each element gets padding so that there is always the same distance between two elements
         * spacing between elements gets divided in way that it looks like the available space is
         * equally divided between all elements in the grid (like in a table calculation)
         */
        val marginPx = resources.getDimension(R.dimen.setup_divider_margin) / 2
        recyclerView.addItemDecoration(RoomDividerDecoration(marginPx.toInt()))

        facilityModuleAdapter =
            FacilityModuleAdapter(selectedFacility, facilityModules, this, this)

        // Must come before the adapter is attached: RecyclerView adapters reject setHasStableIds
        // once they have observers.
        facilityModuleAdapter.setHasStableIds(true)

        recyclerView.adapter = facilityModuleAdapter

        // Two columns; the span lookup gets the same list as the adapter, so it always sizes the
        // current items.
        val gridLayoutManager = GridLayoutManager(activity, 2)

        gridLayoutManager.spanSizeLookup = FacilityModuleSpanSizeLookup(facilityModules)

        recyclerView.layoutManager = gridLayoutManager
        // The touch callback gets the adapter, so drag moves reorder the adapter's items; the new
        // order is saved through updateTileSortation.
        itemTouchHelper = ItemTouchHelper(QuickActionItemTouchCallback(facilityModuleAdapter)).apply {
            attachToRecyclerView(recyclerView)
        }
        recyclerView.isNestedScrollingEnabled = false
    }

    override fun onResume() {
        super.onResume()
        // Starts polling again whenever the dashboard resumes and polling is not running; this
        // class never stops it.
        if (!PollingBackgroundManager.isPollingActive()) {
            PollingBackgroundManager.startPolling()
        }
    }

    /**
     * Saves each tile's current adapter position as its sortation index, for example [room X, room
     * Y] writes 0 and 1. A module with a partner type gets the same index saved under that type
     * and the same id, so both records keep one position. Nothing is written while
     * selectedFacility is null.
     */
    override fun updateTileSortation() {
        Log.d(TAG, "updating dashboard tile sortation")
        facilityModuleAdapter.getItems().forEachIndexed { i, facilityModule ->
            selectedFacility?.let {
                facilityViewModel.writeSortationIndex(it.serialNumber, facilityModule.type, facilityModule.id, i)

                facilityModule.getPartnerType()?.let { partnerType ->
                    facilityViewModel.writeSortationIndex(
                        it.serialNumber,
                        partnerType,
                        facilityModule.id,
                        i
                    )
                }
            }
        }
    }

    private fun openQuickActions() {
        startActivity(Intent(activity, QuickActionsActivity::class.java))
    }

    override fun onModuleClick(facilityModule: FacilityModule) {
        // While any module is in SYSTEM_OFF, taps on tiles only show the alert and do not open the
        // detail screen.
        if (facilityModules.any { it.quickMode?.quickMode == QuickModeValue.SYSTEM_OFF }) {
            AlertUtil.showSimpleDialog(
                requireActivity(),
                getString(R.string.ti_dashboard_alert_quickActionActive_title),
                getString(R.string.ti_dashboard_alert_quickActionActive_message),
                null
            )
            return
        }

        // The selection is stored in the shared view model before navigating, so the detail screen
        // can read it from there.
        facilityViewModel.selectModule(facilityModule.type, facilityModule.id)
        findNavControllerOrNull()?.navigate(ControlFragmentDirections.actionControlFragmentToModuleDetail())
    }

    @SuppressLint("SetTextI18n")
    private fun updateOutsideTemperature() {
        val outsideTemperature = selectedFacility?.systemControlStatus?.outsideTemperature?.let {
            TemperatureUtil.round(
                it.toFloat()
            )
        }

        // A rounded value of exactly -40.0 is treated like a missing one and hides both views.
        if (outsideTemperature?.equals(-40.0f) == true || outsideTemperature == null) {
            ViewUtils.hide(viewBinding.txvOutsideTemperature, viewBinding.ivOutsideTemperature)
        } else {
            viewBinding.txvOutsideTemperature.text = "$outsideTemperature °C"
            ViewUtils.show(viewBinding.txvOutsideTemperature, viewBinding.ivOutsideTemperature)

            // A facility that is not SYNCED still shows its temperature, but dimmed to half
            // opacity.
            if (selectedFacility?.syncState == SyncState.SYNCED) {
                viewBinding.txvOutsideTemperature.alpha = 1.0f
                viewBinding.ivOutsideTemperature.alpha = 1.0f
            } else {
                viewBinding.txvOutsideTemperature.alpha = 0.5f
                viewBinding.ivOutsideTemperature.alpha = 0.5f
            }
        }
    }

    private fun updateQuickActionButton() {
        // Picks the icon in priority order: an offline facility gets the offline icon and a
        // disabled button; SYSTEM_OFF on the facility or any module gets the system-off icon; a
        // facility quick mode other than QUICK_VETO gets that mode's icon. Otherwise the icon is
        // inverted if any module has a quick mode other than QUICK_VETO, and plain if none does.
        CoroutineScope(Dispatchers.Main).launch {
            val quickActionIconRes: Int
            var quickActionButtonEnabled = true

            if (selectedFacility?.isOffline == true) {
                quickActionIconRes = R.drawable.btn_quick_action_offline
                quickActionButtonEnabled = false
            } else if (selectedFacility?.quickMode?.quickMode != QuickModeValue.SYSTEM_OFF
                && !facilityModules.any {
                    it.quickMode?.quickMode == QuickModeValue.SYSTEM_OFF
                }
            ) {
                // no system off

                if (selectedFacility?.quickMode != null && selectedFacility?.quickMode?.quickMode != QuickModeValue.QUICK_VETO) {
                    // The elvis return leaves the button unchanged if the quick mode turns null
                    // between the check and this read.
                    quickActionIconRes = QuickModeIconResolver.getIconResId(
                        selectedFacility?.quickMode?.quickMode ?: return@launch,
                        true
                    )
                } else {
                    if (facilityModules.any { it.quickMode != null && it.quickMode?.quickMode != QuickModeValue.QUICK_VETO }) {
                        quickActionIconRes = R.drawable.btn_quick_action_inverted
                    } else {
                        quickActionIconRes = R.drawable.btn_quick_action
                    }
                }
            } else {
                quickActionIconRes = QuickModeIconResolver.getIconResId(
                    QuickModeValue.SYSTEM_OFF,
                    true
                )
            }

            setQuickActionButton(quickActionIconRes, quickActionButtonEnabled)
        }
    }

    /**
     * The enabled state is applied even when the icon cannot be set; an id of 0 or a failing
     * drawable lookup only logs.
     */
    private fun setQuickActionButton(iconResId: Int, enabled: Boolean = true) {
        viewBinding.btnQuickAction.isEnabled = enabled

        if (iconResId != 0) {
            try {
                viewBinding.btnQuickAction.setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), iconResId)
                )
            } catch (e: Exception) {
                Log.e(TAG, "could not set quick action button icon")
            }
        } else {
            Log.e(TAG, "icon resource ID may not be 0")
        }
    }

    /**
     * Copies each module's stored sortation index and temperature flag from the permanent data
     * matched by type and id, then sorts by index, type and name. compareBy puts null before any
     * value, so modules without a stored index come first; for example, indices [2, null, 0] sort
     * as null, 0, 2.
     */
    private fun applySortation(
        applyModules: MutableList<FacilityModule>,
        facilityModuleDataList: List<PermanentFacilityModuleData>?
    ) {
        applyModules.forEach { facilityModule ->
            val data =
                facilityModuleDataList?.find { facilityModule.type == it.moduleType && facilityModule.id == it.moduleId }
            facilityModule.sortationIndex = data?.sortationIndex
            facilityModule.showCurrentTemperature = data?.showCurrentTemperature ?: false
        }

        applyModules.sortWith(
            compareBy(
                { it.sortationIndex },
                { it.type },
                { it.name })
        )
    }

    /**
     * Runs when the migration info image is tapped. force=true shows the assistant dialog again
     * even if the app already recorded it as shown.
     */
    private fun triggerMigrationAssistant() {
        when (selectedFacility?.migrationStatus) {
            MigrationStatus.SCHEDULED,
            MigrationStatus.POSTPONED -> {
                showMigrationAssistantDialog(true)
            }

            MigrationStatus.FW_UPDATE_FAILED -> {
                GeneralUtils.showMigrationFailedInfo({ launchMigrationAssistantWait() }, null)
            }

            else -> {
                // ignore
            }
        }
    }

    /**
     * Runs on every facility emission. A null status leaves the info image as it was; any status
     * but NOT_SCHEDULED shows it. The SCHEDULED dialog and the FW_UPDATE_FAILED info are each
     * guarded by an application-wide flag, and the navigation branches by
     * migrationNavigationStarted.
     */
    private fun updateMigrationStatusViews() {
        if (selectedFacility?.migrationStatus != null) {
            ViewUtils.setVisible(
                selectedFacility?.migrationStatus != MigrationStatus.NOT_SCHEDULED,
                viewBinding.imvMigrationInfoBg
            )

            when {
                selectedFacility?.migrationStatus == MigrationStatus.SCHEDULED -> {
                    showMigrationAssistantDialog()
                }

                selectedFacility?.migrationStatus == MigrationStatus.FW_UPDATE_STARTING -> {
                    launchMigrationWaitForUpdate()
                }

                selectedFacility?.migrationStatus == MigrationStatus.FW_UPDATE_FAILED -> {
                    if (!BaseApplication.isFwUpdateFailedShown()) {
                        GeneralUtils.showMigrationFailedInfo({ launchMigrationAssistantWait() }, null)
                    }
                }

                migrationInProgressStatuses.contains(selectedFacility?.migrationStatus) -> {
                    launchMigrationAssistantFinish()
                }
            }
        }
    }

    /**
     * True while the facility, any visible module or any module's time program reports
     * INITIALIZING, or the facility is updating.
     */
    private fun updateInitializingState() {
        isInitializing =
            selectedFacility?.syncState == SyncState.INITIALIZING ||
                    facilityModules.any { it.syncState == SyncState.INITIALIZING } ||
                    facilityModules.any { it.timeProgram?.syncState == SyncState.INITIALIZING } ||
                    selectedFacility?.isUpdating == true

        updateDisplayedContent()
    }

    /**
     * The first matching branch wins, so a completed migration outranks all other states. The
     * incompatibility notice needs a non-null capability set lacking both system-control
     * capabilities; with null capabilities the grid is shown.
     */
    private fun updateDisplayedContent() {
        when {
            selectedFacility?.migrationStatus == MigrationStatus.COMPLETED -> {
                showMigratedNotification()
            }

            isInitializing -> {
                showSystemInitFragment()
            }

            selectedFacility?.isOffline == true -> {
                showOfflineNotification()
            }

            selectedFacility?.isUpdating == true -> {
                showUpdatingNotification()
            }

            selectedFacility?.capabilities?.let {
                !it.contains(Capability.SYSTEMCONTROL_MULTIMATIC)
                        && !it.contains(Capability.SYSTEMCONTROL_SENSO)
            } == true -> {
                showNotCompatibleNotification()
            }

            else -> showDashboardContent()
        }
    }

    private fun showMigrationAssistantDialog(force: Boolean = false) {
        // The flag is set before the dialog opens, so repeated SCHEDULED emissions do not stack
        // dialogs.
        if (!BaseApplication.isMigrationAssistantShown() || force) {
            BaseApplication.setMigrationAssistantShown(true)

            // compares this build's brand with the red brand
            val message =
                if ("multimatic" == "miLink") R.string.ti_migration_scheduled_message_red_brand else R.string.ti_migration_scheduled_message_green_brand
            AlertUtil.showDialogWithStringButtons(
                getString(R.string.ti_migration_assistant_label),
                getString(message),
                mapOf(R.string.ti_button_continue to {
                    findNavControllerOrNull()?.navigate(
                        ControlFragmentDirections.actionControlFragmentToMigrationAssistant()
                    )
                })
            )
        }
    }

    /**
     * Builds a navigation deep link to the given destination in main_navigation and sends its
     * PendingIntent, which starts the activity on a task stack built from the graph. This and the
     * two launch methods below share migrationNavigationStarted, so only the first call among them
     * sends anything.
     */
    private fun launchMigrationAssistantFinish() {
        if (!migrationNavigationStarted) {
            migrationNavigationStarted = true

            findNavControllerOrNull()?.createDeepLink()
                ?.setGraph(R.navigation.main_navigation)
                ?.setDestination(R.id.migrationAssistantFinish)
                ?.createPendingIntent()
                ?.send()
        }
    }

    private fun launchMigrationAssistantWait() {
        if (!migrationNavigationStarted) {
            migrationNavigationStarted = true

            findNavControllerOrNull()?.createDeepLink()
                ?.setGraph(R.navigation.main_navigation)
                ?.setDestination(R.id.migrationAssistantWaitForUpdateStartFragment)
                ?.createPendingIntent()
                ?.send()
        }
    }

    private fun launchMigrationWaitForUpdate() {
        if (!migrationNavigationStarted) {
            migrationNavigationStarted = true

            findNavControllerOrNull()?.createDeepLink()
                ?.setGraph(R.navigation.main_navigation)
                ?.setDestination(R.id.migrationAssistantWaitForUpdateStartFragment)
                ?.createPendingIntent()
                ?.send()
        }
    }
}
