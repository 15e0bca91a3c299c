/*
 * Shows a report screen built from two view models: live report items grouped per device in a
 * list, two photovoltaic values shown separately in a header row, a facility status line, and a
 * switch for a stored setting flag. Each LiveData stream goes to its own handler, which updates
 * the view binding or the adapter. Facility changes and HVAC message changes both end in one
 * status routine. Report updates start in onResume and stop in onPause. Tapping a historical HVAC
 * item opens a detail activity with that item serialized as JSON.
 */
package com.elvafen.android.mobildialog3.ui.report

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.GsonProvider
import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.enums.SupportedBrand
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.HvacMessage
import com.elvafen.remotecontrol.model.app.HvacMessageType
import com.elvafen.remotecontrol.model.app.report.ReportContainer
import com.elvafen.remotecontrol.model.app.report.ReportItem
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.remotecontrol.viewmodel.ReportViewModel
import com.elvafen.remotecontrol.utils.FragmentNavigation
import com.elvafen.android.mobildialog3.databinding.FragmentReportBinding
import com.elvafen.android.mobildialog3.utils.ApiUrlPreferences

/**
 * Acts as the adapter's item click listener, so ReportAdapter calls back into onReportItemClick.
 */
class ReportFragment : Fragment(), ReportItemClickListener {

    private lateinit var viewBinding: FragmentReportBinding
    private lateinit var adapter: ReportAdapter
    /**
     * Holds the latest facility from the observer. It stays null until the first emission, and
     * updateStatus does nothing while it is null.
     */
    private var facility: Facility? = null

    private val reportViewModel: ReportViewModel by viewModels()
    /**
     * Both view models come from viewModels(), so they are scoped to this fragment and survive
     * view recreation.
     */
    private val facilityViewModel: FacilityViewModel by viewModels()

    /**
     * Copy of the latest HVAC message list, kept so updateStatus can run again when only the
     * facility changes.
     */
    private val hvacMessages: MutableList<HvacMessage> = ArrayList()

    /**
     * Listeners and observers are attached here for each new view, because the observers use
     * viewLifecycleOwner and are removed when the view is destroyed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentReportBinding.inflate(inflater, container, false)

        setupListeners()
        observeViewModel()

        return viewBinding.root
    }

    override fun onPause() {
        super.onPause()
        // Pairs with startUpdates in onResume, so updates only run while the fragment is resumed.
        reportViewModel.stopUpdates()
    }

    override fun onResume() {
        super.onResume()
        facilityViewModel.refreshHistoricalReports()
        reportViewModel.startUpdates()
        // Runs after startUpdates, so the list is filled at once rather than waiting for the next
        // update.
        reportViewModel.refresh()
        AnalyticsTracker.trackEvent("view_reports")
        // Reapplies the stored setting flag each time the screen resumes.
        updateContentVisibility()
    }

    private fun observeViewModel() {
        facilityViewModel.facility.observe(viewLifecycleOwner) { onFacilityChanged(it) }
        reportViewModel.reportItems.observe(viewLifecycleOwner) { onReportItemsChanged(it) }
        facilityViewModel.hvacMessages.observe(viewLifecycleOwner) {
            onHvacMessagesChanged(
                it
            )
        }
    }

    private fun setupListeners() {
        viewBinding.btnSetting.setOnClickListener { onSettingClick(it) }
        viewBinding.btnToggle.setOnClickListener { onToggleClick(it) }

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        viewBinding.rvReports.layoutManager = layoutManager

        // Stable IDs are turned on before the adapter is attached to the RecyclerView.
        adapter = ReportAdapter(requireContext(), this).apply {
            setHasStableIds(true)
        }
        viewBinding.rvReports.adapter = adapter
        viewBinding.rvReports.isNestedScrollingEnabled = false
        // Removing the item animator means repeated container refreshes redraw rows in place
        // without change animations.
        viewBinding.rvReports.itemAnimator = null
    }

    private fun onToggleClick(view: View) {
        viewBinding.layoutSettingEnabled.visibility = View.GONE
        viewBinding.layoutSettingDisabled.visibility = View.VISIBLE
        // The switch is inverted against the stored flag: checked saves false, unchecked saves
        // true. This matches showSetting and updateContentVisibility.
        val showSetting: Boolean = viewBinding.switchSetting.isChecked
        ApiUrlPreferences.setSettingEnabled(requireContext(), showSetting.not())
    }

    private fun onSettingClick(view: View) {
        showSetting()
    }

    private fun showSetting() {
        viewBinding.layoutSettingEnabled.visibility = View.VISIBLE
        viewBinding.layoutSettingDisabled.visibility = View.GONE
        // Checked means the stored flag is false, so a stored true shows an unchecked switch.
        val showSetting: Boolean = ApiUrlPreferences.isSettingEnabled()
        viewBinding.switchSetting.isChecked = showSetting.not()
    }


    private fun onReportItemsChanged(reportItems: List<ReportItem>) {
        // Update report items
        val filteredItems = reportItems.filter {
            // The peak performance and feed-in limit items appear only in the header and never in
            // the device list.
            it.key != PEAK_PERFORMANCE_KEY && it.key != POWER_FEED_IN_LIMIT_KEY
        }
        Log.d(LogTags.getTag(this), "new filtered list with " + filteredItems.size + ": ")
        for (item in filteredItems) {
            Log.d(LogTags.getTag(this), item.key)
        }
        // groupBy keeps the order in which each device first appears. Items A(dev1), B(dev2),
        // C(dev1) become containers dev1 [A, C] and dev2 [B]. Each container takes its name from
        // its first item.
        val containers =
            filteredItems.groupBy { it.deviceId }.map { (deviceId, items) ->
                ReportContainer(
                    deviceId,
                    items[0].deviceName,
                    items.toMutableList()
                )
            }
        adapter.setContainers(containers.toMutableList())

        // Update power feed in limit and load
        val peakPerformanceItem = reportItems.firstOrNull { it.key == PEAK_PERFORMANCE_KEY }
        val powerFeedInLimitItem = reportItems.firstOrNull { it.key == POWER_FEED_IN_LIMIT_KEY }
        updateLoadAndLimit(peakPerformanceItem, powerFeedInLimitItem)
    }

    private fun updateLoadAndLimit(peakPerformanceItem: ReportItem?, powerFeedInLimitItem: ReportItem?) {
        // The divider is shown while at least one of the two header values is present.
        ViewUtils.setVisible(
            peakPerformanceItem != null || powerFeedInLimitItem != null,
            viewBinding.imgDivider2
        )
        ViewUtils.setVisible(
            peakPerformanceItem != null,
            viewBinding.txvLoad,
            viewBinding.txvLoadValue
        )
        peakPerformanceItem?.let {
            viewBinding.txvLoadValue.text =
                if (it.syncState === SyncState.SYNCED) "${it.value} ${it.unit}" else "--"
            ViewUtils.applySyncState(it.syncState, viewBinding.txvLoadValue, viewBinding.txvLoad)
        }
        ViewUtils.setVisible(
            powerFeedInLimitItem != null,
            viewBinding.txvLimit,
            viewBinding.txvLimitValue
        )
        powerFeedInLimitItem?.let {
            viewBinding.txvLimitValue.text =
                if (it.syncState === SyncState.SYNCED) "${it.value} ${it.unit}" else "--"
            ViewUtils.applySyncState(it.syncState, viewBinding.txvLimitValue, viewBinding.txvLimit)
        }
    }

    private fun updateContentVisibility() {
        val showSetting: Boolean = ApiUrlPreferences.isSettingEnabled()
        // When the flag is stored as false, this leaves both setting layouts as they are.
        if (showSetting) {
            viewBinding.layoutSettingEnabled.visibility = View.VISIBLE
            viewBinding.switchSetting.isChecked = false
            viewBinding.layoutSettingDisabled.visibility = View.GONE
        }

        viewBinding.btnSetting.visibility = View.VISIBLE
        viewBinding.imgDivider1.visibility = View.VISIBLE
    }

    private fun onFacilityChanged(newFacility: Facility?) {
        // A null facility counts as online, because only isOffline == true turns the adapter
        // offline.
        adapter.setOnline(newFacility?.isOffline != true)
        facility = newFacility
        updateStatus()
    }

    private fun onHvacMessagesChanged(messages: List<HvacMessage>) {
        hvacMessages.clear()
        hvacMessages.addAll(messages)
        updateStatus()
    }

    private fun updateStatus() {
        // Messages that arrive before any facility are stored but not shown until a facility is
        // set.
        val f = facility ?: return
        // The branches are checked in order and the first match wins. For example, an offline
        // facility with error messages shows the offline text, not the not-OK text.
        when {
            f.supportedBrand == SupportedBrand.STATUS_UNKNOWN ->
                showStatus(
                    getString(R.string.ti_shared_facilitySupportedBrand_unkownStatus_label),
                    null,
                    R.drawable.ic_hvac_issue
                )

            f.type == null ->
                showStatus(
                    getString(R.string.ti_shared_facilityNotMulimaticCompatible_label),
                    null,
                    R.drawable.ic_hvac_issue
                )

            // The double negation leaves the value unchanged, so this branch is taken when the
            // facility is offline.
            f.isOffline.not().not() ->
                showStatus(
                    getString(R.string.ti_shared_alert_facilityOfflineInformation_title),
                    null,
                    R.drawable.ic_hvac_issue
                )

            f.isUpdating == true ->
                showStatus(
                    getString(R.string.ti_shared_alert_facilityUpdatePendingInformation_title),
                    null,
                    R.drawable.ic_hvac_issue
                )

            // Only this branch passes a click listener. The others pass null, which removes any
            // listener set by an earlier status.
            hvacMessages.any { it.type == HvacMessageType.MAINTENANCE || it.type == HvacMessageType.ERROR } ->
                showStatus(
                    resources.getString(R.string.ti_report_view_statusNotOk_text),
                    { onStatusClick(it) },
                    R.drawable.ic_hvac_issue
                )

            else ->
                showStatus(
                    getString(R.string.ti_report_view_statusOk_text),
                    null,
                    R.drawable.ic_state_ok
                )
        }
    }

    private fun showStatus(text: String, onClick: View.OnClickListener?, imageRes: Int) {
        viewBinding.txvStatus.text = text
        // Setting the listener on each call means a status that passes null clears the previous
        // click action.
        viewBinding.txvStatus.setOnClickListener(onClick)
        viewBinding.imgStatus.setImageResource(imageRes)
    }

    private fun onStatusClick(view: View?) {
        openDiagnosis()
    }

    private fun openDiagnosis() {
        // Builds a deep link to the diagnosis destination in the main graph and sends it as a
        // pending intent. If no nav controller is found, nothing happens.
        FragmentNavigation.findNavControllerOrNull(this)?.createDeepLink()
            ?.setGraph(R.navigation.main_navigation)
            ?.setDestination(R.id.diagnosisFragment)
            ?.createPendingIntent()
            ?.send()
    }

    override fun onReportItemClick(reportItem: ReportItem) {
        // Only HVAC historical items react to a click, and every other type is ignored.
        if (reportItem.type == ReportType.HVAC_HISTORICAL) {
            val params = Bundle().apply {
                putString("report_energy_type", reportItem.energyType.toString())
                putString("report_function", reportItem.function.toString())
            }
            AnalyticsTracker.trackEvent("view_reports_detail", params)

            val intent = Intent(activity, ReportDetailActivity::class.java)

            // Converts to the app's own ReportItem model. A null value becomes a meter reading of
            // 0.0.
            val report = com.elvafen.android.mobildialog3.model.report.ReportItem().apply {
                energyType = reportItem.energyType
                function = reportItem.function
                currentMeterReading = reportItem.value?.toDouble() ?: 0.0
                from = reportItem.from
                to = reportItem.to
            }
            // The detail activity receives the report as a Gson JSON string plus the device id as
            // a separate extra.
            intent.putExtra("report_details", GsonProvider.gson.toJson(report))
            intent.putExtra("report_device_id", reportItem.deviceId)
            startActivity(intent)
        }
    }

    companion object {
        /**
         * The key is "spine_pv," followed by the SPINE_LIVE_DATA enum name and a field name, which
         * is the same shape as ReportItem.key.
         */
        private val PEAK_PERFORMANCE_KEY =
            "spine_pv," + ReportType.SPINE_LIVE_DATA.name + ",pvPeakPerformance"
        private val POWER_FEED_IN_LIMIT_KEY =
            "spine_pv," + ReportType.SPINE_LIVE_DATA.name + ",pvPowerFeedInLimit"
    }
}
