/*
 * Shows one report item's energy values as a bar chart for a day, week, month or year, with
 * forward and back stepping and a date picker. onCreate decodes the ReportItem from the intent,
 * and initView builds the EmfManager and the date picker around it. Each onResume fetches the
 * facility off the main thread, then calls loadReport on the main thread. loadReport starts
 * EmfDateSelectionHelper with this activity as callback. Results come back through onDataReceived,
 * onRefresh and onLoadError, which redraw through updateChart. The loading and noData flags gate
 * the menu, the navigation buttons and relayouts. The landscape flag is passed down as
 * previousPeriodAvailable, so only landscape draws the previous-period comparison.
 */
package com.elvafen.android.mobildialog3.ui.report

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.report.ReportAnnualEntity
import com.elvafen.android.mobildialog3.model.report.ReportDailyEntity
import com.elvafen.android.mobildialog3.model.report.ReportEmfData
import com.elvafen.android.mobildialog3.model.report.ReportItem
import com.elvafen.android.mobildialog3.model.report.ReportMonthlyEntity
import com.elvafen.android.mobildialog3.model.report.ReportWeeklyEntity
import com.elvafen.android.mobildialog3.utils.AlertUtil
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.ColorUtil
import com.elvafen.android.mobildialog3.utils.GsonProvider
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.android.mobildialog3.utils.BaseActivity
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.repository.UserRepository
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.ActivityReportDetailBinding
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the three callback interfaces through which the date picker and the data loading
 * report back. Label texts are built by plain string concatenation, which is why the SetTextI18n
 * lint warning is suppressed.
 */
@SuppressLint("SetTextI18n")
class ReportDetailActivity : BaseActivity(), EmfListener, EmfDateSelectionHelper.LoadCallback, DateSelectionCallback {

    /**
     * The single loader used by loadReport for every request; this activity is passed to it as
     * both context and LoadCallback.
     */
    private val emfDateSelectionHelper = EmfDateSelectionHelper()

    /**
     * Set once in onCreate; every view access goes through !!, so no view code may run before
     * setContentView has been called.
     */
    private var viewBinding: ActivityReportDetailBinding? = null
    /**
     * Decoded from the "report_details" JSON extra; if that extra is absent, Gson returns null and
     * the first reportItem!! in initView throws.
     */
    private var reportItem: ReportItem? = null
    /**
     * The date whose period is on screen. It starts at reportItem.lastDate, is reset to it on
     * every resolution switch, and is changed by the arrows and the picker through selectDate.
     */
    private var selectedDate: Date? = null
    /**
     * One formatter instance, shared by the bar data sets, the BarData and the kWh text labels.
     */
    private var valueFormatter: ReportValueFormatter? = null
    /**
     * Created in initView from reportItem and emfManager.calendar; must not be used before
     * onCreate has run.
     */
    private lateinit var emfDatePicker: ReportDatePickerDialogFragment
    /**
     * Holds the loaded data, the current resolution and the calendar shared by most date logic
     * here; it is created in initView with resolution "DAY".
     */
    private lateinit var emfManager: EmfManager
    /**
     * True from loadReport until onRefresh or onLoadError clears it. While it is true, the
     * resolution menu item is disabled, the arrows ignore clicks, and configuration changes skip
     * the relayout.
     */
    private var loading = false
    /**
     * Also serves as previousPeriodAvailable for the chart builders, so the two-series grouped
     * chart appears only in landscape.
     */
    private var landscape = false
    /**
     * Set only by onLoadError and cleared by loadReport and onRefresh; while true, the chart is
     * hidden, the arrows are ignored and the error layout shows.
     */
    private var noData = false
    /**
     * Filled by the coroutine in onResume; loadReport reads facility!!.serialNumber, so it must
     * not run before this is set.
     */
    private var facility: Facility? = null
    /**
     * Read from the "report_device_id" extra and passed to the loader unchanged, which may be
     * null.
     */
    private var deviceId: String? = null
    /**
     * The latest onResume fetch; onDestroy cancels only the job held here.
     */
    private var facilityJob: Job? = null

    private val viewModel: FacilityViewModel by viewModels()

    /**
     * setContentView must come before initView, because initView and everything it calls read
     * viewBinding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = DataBindingUtil.setContentView(this, R.layout.activity_report_detail)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        // A missing or malformed extra gives no fallback here; parsing problems surface later as a
        // null reportItem.
        reportItem = GsonProvider.gson.fromJson(
            intent.getStringExtra("report_details"),
            ReportItem::class.java
        )
        deviceId = intent.getStringExtra("report_device_id")
        // Sets up the chart and labels but loads nothing; the first load happens when onResume's
        // facility fetch completes.
        initView()
    }

    /**
     * Every resume fetches the facility again and reloads the data for the manager's current
     * resolution, format and year offset.
     */
    override fun onResume() {
        super.onResume()
        // A standalone CoroutineScope, not bound to the activity lifecycle, so the only
        // cancellation is the explicit one in onDestroy. The fetch runs on IO because
        // fetchFacility may block.
        facilityJob = CoroutineScope(Dispatchers.IO).launch {
            facility = viewModel.fetchFacility()
            // loadReport touches views and menu state, so it is switched back to the main thread
            // after the fetch.
            withContext(Dispatchers.Main) {
                loadReport(
                    emfManager.temporalResolution,
                    emfManager.dateFormatString,
                    emfManager.yearOffset
                )
            }
        }
    }

    /**
     * Cancels the pending facility fetch so loadReport is not started on a destroyed activity.
     */
    override fun onDestroy() {
        facilityJob?.cancel()
        super.onDestroy()
    }

    /**
     * Rebuilt whenever invalidateOptionsMenu is called, which happens in initNoData,
     * switchResolution and updateLoadingState. The resolution item's title therefore follows
     * emfManager's current mode.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_report_chart, menu)

        // set temporal resolution menu item title
        val item = menu.findItem(R.id.menuItemTemporalResolution)
        // Checks run in day, week, month, year order; if no mode flag is set, the title stays as
        // inflated from the menu resource.
        if (emfManager.isDailyMode) {
            item.title = resources.getString(R.string.ti_reportDetail_view_daily_button)
        } else if (emfManager.isWeeklyMode) {
            item.title = resources.getString(R.string.ti_reportDetail_view_weekly_button)
        } else if (emfManager.isMonthlyMode) {
            item.title = resources.getString(R.string.ti_reportDetail_view_monthly_button)
        } else if (emfManager.isAnnualMode) {
            item.title = resources.getString(R.string.ti_reportDetail_view_annual_button)
        }
        return true
    }

    /**
     * Called after each invalidateOptionsMenu, so the enabled state tracks the loading flag set in
     * loadReport and cleared in onRefresh or onLoadError.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // disable the resolution switch while loading
        val item = menu.findItem(R.id.menuItemTemporalResolution)
        item.isEnabled = !loading
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The four resolution items pass the literal codes "DAY", "WEEK", "MONTH" and "YEAR". These
     * must match the strings compared in updateChart and switchResolution.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            R.id.menuItemDaily -> {
                checkDemoMode("DAY")
                return true
            }

            R.id.menuItemWeekly -> {
                checkDemoMode("WEEK")
                return true
            }

            R.id.menuItemMonthly -> {
                checkDemoMode("MONTH")
                return true
            }

            R.id.menuItemAnnual -> {
                checkDemoMode("YEAR")
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Recomputes landscape on every change, even while loading. onRefresh later redraws with the
     * updated value, so a rotation during loading still takes effect.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

        // only adapt UI when not loading
        if (!loading) {
            // Header visibility, margins and chart are redone in this order so the chart is
            // redrawn into the resized layout. Redrawing also turns the comparison series on or
            // off.
            updateWeeklyChartSwitch(landscape)
            updateLayoutMargins(landscape)
            updateChart(landscape)
        }
    }

    /**
     * Order matters here. emfManager must exist before initNoData and updateWeeklyChartSwitch,
     * because both read its mode flags. The date picker receives emfManager.calendar and the
     * starting resolution.
     */
    private fun initView() {
        landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        // The initial selection is the newest date of the report, which is the same point
        // switchResolution returns to.
        selectedDate = reportItem!!.lastDate
        valueFormatter = ReportValueFormatter()
        emfManager = EmfManager(this, this, reportItem!!, "DAY")
        emfDatePicker =
            ReportDatePickerDialogFragment.create(this, reportItem!!, emfManager.calendar)
        emfDatePicker.setTemporalResolution(emfManager.temporalResolution)

        initNoData()
        setupChart()
        updateWeeklyChartSwitch(landscape)
        updateLayoutMargins(landscape)

        // The time selector background is tinted with the consumption colour in every mode.
        val color1 = ContextCompat.getColor(this, R.color.report_consumption)
        val backgroundTimeButton = viewBinding!!.timeSelectorLayout.background
        ColorUtil.tintDrawable(backgroundTimeButton, color1)

        // Builds a string key from the lowercased enum name, e.g. a value whose toString is "Heat"
        // gives "ti_report_view_heat_label". A null energyType becomes the text "null" through
        // Kotlin's toString on nullable values.
        val energyType =
            StringResources.getStringForTi("ti_report_view_" + reportItem!!.energyType.toString().lowercase(Locale.ROOT) + "_label")

        val function =
            StringResources.getStringForTi("ti_report_view_" + reportItem!!.function.toString().lowercase(Locale.ROOT) + "_label")
        // The title line joins the energy type and function labels with a single space.
        viewBinding!!.titleText.text = "$energyType $function"
    }

    /**
     * Sets the action bar title, refreshes the menu, and loads the static no-data message. The
     * message view stays hidden until setEmptyVisible shows it.
     */
    private fun initNoData() {
        updateTitle()
        invalidateOptionsMenu()
        viewBinding!!.noDataText.text =
            resources.getString(R.string.ti_reportDetail_view_noData_text)
    }

    /**
     * Chart settings that stay fixed for the activity's lifetime. The axis maximum, axis formatter
     * and value-count limit vary per resolution and are set in the update…Chart methods.
     */
    private fun setupChart() {
        val chart = viewBinding!!.barChart
        val description = Description()
        description.text = ""
        chart.description = description
        // An empty library no-data text keeps the chart blank when it has no data; the message is
        // shown by the separate noDataText view.
        chart.setNoDataText("")

        // - - - - Touch interaction
        chart.setPinchZoom(true)
        // Values are drawn above the bars; bar highlighting by tap or drag is turned off in the
        // following lines.
        chart.setDrawValueAboveBar(true)
        chart.setFitBars(true)
        chart.isHighlightPerDragEnabled = false
        chart.isHighlightPerTapEnabled = false

        // - - - - UI elements
        chart.setExtraBottomOffset(4f)
        // Granularity 1 on the x axis gives one label per slot (hour, day or month), matching
        // entries placed at whole numbers plus an offset.
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.textSize = 12f
        chart.xAxis.textColor = ContextCompat.getColor(this, R.color.report_chart_dark_gray)
        chart.xAxis.gridColor = ContextCompat.getColor(this, R.color.greyBox)
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.granularity = 1f
        chart.xAxis.setDrawAxisLine(false)
        chart.isEnabled = true

        // - - - - Scaling
        chart.setScaleYEnabled(false)

        // - - - - Axes
        chart.axisRight.isEnabled = false
        // Only the left axis is drawn. Its granularity of 0.5 means labels never step by less than
        // 0.5 kWh.
        chart.axisLeft.isEnabled = true
        chart.axisLeft.setDrawLabels(true)
        chart.axisLeft.isGranularityEnabled = true
        chart.axisLeft.granularity = 0.5f
        chart.axisLeft.gridColor = ContextCompat.getColor(this, R.color.greyBox)

        // - - - - Legend
        chart.legend.isEnabled = false

        // All axes start at zero. The x minimum lines up with the first bar, which is placed at
        // 0.235.
        chart.axisLeft.axisMinimum = 0f
        chart.axisRight.axisMinimum = 0f
        chart.xAxis.axisMinimum = 0f
    }

    /**
     * Replaces the chart data and resets zoom with fitScreen before rescaling the axis, so a zoom
     * from the previous period does not carry over.
     */
    private fun setChartData(data: BarData) {
        val chart = viewBinding!!.barChart
        chart.data = data
        chart.fitScreen()

        updateLeftAxis(data, chart)

        // configure bars
        data.barWidth = 0.47f
        // Only landscape has two data sets. groupBars(0, 0.06, 0) repositions the bars so each
        // group is 0.06 + 2 × 0.47 = 1.0 units wide, exactly one x slot per group.
        if (landscape) {
            chart.groupBars(0f, 0.06f, 0f)
        }

        // notifyDataSetChanged must follow the data and grouping changes before the 1500 ms Y
        // animation redraws the bars.
        chart.notifyDataSetChanged()
        chart.animateY(1500, Easing.EaseInOutQuad)
    }

    /**
     * Sets the legend swatch colours for consumption versus gain modes and hides the third and
     * fourth legend slots. It shows the previous-period entry only when a comparison is drawn,
     * then writes both value labels.
     */
    private fun updateLabels(data: Any?, previousData: Any?, previousPeriodAvailable: Boolean) {
        val consumptionText: String
        // Gray swatches in consumption mode and green in the other modes. These follow the bar
        // colours chosen in createDataSet.
        if (emfManager.isConsumptionMode) {
            consumptionText = resources.getString(R.string.ti_reportDetail_view_consumption_label)
            viewBinding!!.legendCurrentColor.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.report_chart_medium_gray
                )
            )
            viewBinding!!.legendPreviousColor.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.report_chart_light_gray
                )
            )
        } else {
            viewBinding!!.legendCurrentColor.setBackgroundColor(ContextCompat.getColor(this, R.color.report_green_01))
            viewBinding!!.legendPreviousColor.setBackgroundColor(ContextCompat.getColor(this, R.color.report_green_02))
            consumptionText = resources.getString(R.string.ti_reportDetail_view_gain_label)
        }

        viewBinding!!.legendThirdColor.visibility = View.INVISIBLE
        viewBinding!!.legendThirdText.visibility = View.INVISIBLE
        viewBinding!!.legendFourthColor.visibility = View.INVISIBLE
        viewBinding!!.legendFourthText.visibility = View.INVISIBLE
        viewBinding!!.legendCurrentColor.visibility = View.VISIBLE
        viewBinding!!.legendCurrentText.visibility = View.VISIBLE

        // INVISIBLE instead of GONE keeps the legend row's layout the same whether or not the
        // comparison is shown.
        if (previousPeriodAvailable) {
            viewBinding!!.legendPreviousColor.visibility = View.VISIBLE
            viewBinding!!.legendPreviousText.visibility = View.VISIBLE
        } else {
            viewBinding!!.legendPreviousColor.visibility = View.INVISIBLE
            viewBinding!!.legendPreviousText.visibility = View.INVISIBLE
        }

        // set values
        val text1 = formatValueLabel(data, consumptionText, previousPeriodAvailable)
        // With no previous period, previousData is null here, so the hidden previous label is set
        // to "--".
        val text2 = formatValueLabel(previousData, consumptionText, previousPeriodAvailable)

        viewBinding!!.legendCurrentText.text = text1
        viewBinding!!.legendPreviousText.text = text2
    }

    /**
     * Only toggles the plain no-data message; the error layout is driven separately by noData in
     * updateLoadingState.
     */
    private fun setEmptyVisible(visible: Boolean) {
        if (visible) {
            viewBinding!!.noDataText.visibility = View.VISIBLE
        } else {
            viewBinding!!.noDataText.visibility = View.GONE
        }
    }

    /**
     * Keeps a minimum axis range: yMax 0.2 pins the top at 0.5, while yMax 3.0 returns control to
     * the chart's automatic maximum.
     */
    private fun updateLeftAxis(data: BarData, chart: BarChart) {
        val maxValue = data.yMax

        if (maxValue < 0.5) {
            chart.axisLeft.axisMaximum = 0.5f
        } else {
            chart.axisLeft.resetAxisMaximum()
        }
    }

    /**
     * Changes nothing when the view's layout params do not support margins; otherwise it sets all
     * four margins and requests a new layout.
     */
    @Suppress("SameParameterValue")
    private fun setViewMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    /**
     * getDimension returns pixels as a float, and toInt truncates, e.g. 12.75 px becomes 12.
     */
    private fun dimenToPixels(dimen: Int): Int {
        return resources.getDimension(dimen).toInt()
    }

    /**
     * Marks the screen as loading and clears any earlier error, then hides the empty message and
     * shows the spinner before starting the load. facility and reportItem must already be set.
     */
    private fun loadReport(resolution: String, dateFormat: String, yearOffset: Int) {
        loading = true
        noData = false
        setEmptyVisible(false)
        updateLoadingState()

        // Null function or energyType values are sent as empty strings. The last two flags pass
        // demo mode and the inverse of smartphoneOnline.
        emfDateSelectionHelper.loadEmfData(
            this, this.facility!!.serialNumber, this.deviceId,
            resolution, reportItem!!.function?.toString() ?: ""
            , reportItem!!.energyType?.toString() ?: ""
            , dateFormat, yearOffset, this, BaseApplication.getInstance().demoModeActive, BaseApplication.getInstance().smartphoneOnline.not()
        )
    }

    /**
     * Derives all loading and error visuals from loading and noData, so both flags must be set
     * before this is called.
     */
    private fun updateLoadingState() {
        if (loading) {
            val rotation = AnimationUtils.loadAnimation(this, R.anim.anim_infinite_rotation)
            viewBinding!!.loadingIndicator.startAnimation(rotation)
            viewBinding!!.loadingIndicator.visibility = View.VISIBLE
        } else {
            viewBinding!!.loadingIndicator.visibility = View.GONE
            viewBinding!!.loadingIndicator.clearAnimation()
        }

        // show chart and enable navigation only when loaded without error
        if (!noData && !loading) {
            // The chart is shown and the arrows enabled only when loading has finished without
            // error; otherwise the chart is INVISIBLE, keeping its space.
            viewBinding!!.barChart.visibility = View.VISIBLE
            viewBinding!!.timeBackButton.isEnabled = true
            viewBinding!!.timeForwardButton.isEnabled = true
        } else {
            viewBinding!!.barChart.visibility = View.INVISIBLE
            viewBinding!!.timeBackButton.isEnabled = false
            viewBinding!!.timeForwardButton.isEnabled = false
        }

        // set no data visibility
        if (noData) {
            // The error layout follows noData alone, so it stays up after a failed load until the
            // next loadReport clears the flag.
            viewBinding!!.errorLayout.visibility = View.VISIBLE
        } else {
            viewBinding!!.errorLayout.visibility = View.GONE
        }
        // Makes onPrepareOptionsMenu run again so the resolution item follows the new loading
        // state.
        invalidateOptionsMenu()
    }

    /**
     * Picks the action bar title from the first matching mode, checked in this order:
     * environmental, solar, consumption, pv. If none matches, the title is left unchanged.
     */
    private fun updateTitle() {
        // update title
        val actionBar = supportActionBar
        if (actionBar == null) {
            return
        }
        if (emfManager.isEnvironmental) {
            actionBar.title =
                resources.getString(R.string.ti_reportDetail_title_environmental)
        } else if (emfManager.isSolar) {
            actionBar.title =
                resources.getString(R.string.ti_reportDetail_title_solar)
        } else if (emfManager.isConsumptionMode) {
            actionBar.title =
                resources.getString(R.string.ti_reportDetail_title_energyConsumption)
        } else if (emfManager.isPv) {
            actionBar.title = resources.getString(R.string.ti_reportDetail_title_pv)
        }
    }

    /**
     * Dispatches on the resolution code and passes landscape as previousPeriodAvailable; any other
     * code leaves the chart untouched.
     */
    private fun updateChart(landscape: Boolean) {
        when (emfManager.temporalResolution) {
            "WEEK" -> updateWeeklyChart(landscape)
            "MONTH" -> updateMonthlyChart(landscape)
            "DAY" -> updateDailyChart(landscape)
            "YEAR" -> updateAnnualChart(landscape)
        }
    }

    /**
     * Swaps the portrait header and footer for the landscape header based on orientation. It then
     * shows either the consumption header or the gain header, depending on consumption mode.
     */
    private fun updateWeeklyChartSwitch(landscape: Boolean) {
        if (landscape) {
            viewBinding!!.portraitHeader.visibility = View.GONE
            viewBinding!!.portraitFooter.visibility = View.GONE
            viewBinding!!.landscapeHeader.visibility = View.VISIBLE
        } else {
            viewBinding!!.portraitHeader.visibility = View.VISIBLE
            viewBinding!!.portraitFooter.visibility = View.VISIBLE
            viewBinding!!.landscapeHeader.visibility = View.GONE
        }

        // set header view layout based on consumption mode
        if (emfManager.isConsumptionMode) {
            viewBinding!!.gainHeader.visibility = View.GONE
            viewBinding!!.consumptionHeader.visibility = View.VISIBLE
        } else {
            viewBinding!!.gainHeader.visibility = View.VISIBLE
            viewBinding!!.consumptionHeader.visibility = View.GONE
        }
    }

    /**
     * Choosing the resolution already shown does nothing. Otherwise the selection jumps back to
     * the report's last date, and the manager, date picker and menu title switch before a fresh
     * load.
     */
    private fun switchResolution(resolution: String) {
        if (emfManager.temporalResolution != resolution) {
            selectedDate = reportItem!!.lastDate
            emfManager.setSelectedDate(reportItem!!.lastDate, resolution)
            emfDatePicker.setTemporalResolution(resolution)
            invalidateOptionsMenu()
            loadReport(
                emfManager.temporalResolution,
                emfManager.dateFormatString, emfManager.yearOffset
            )
        }
    }

    /**
     * The date label and arrow visibility update at once. If the manager reports the date in
     * range, a full reload starts; otherwise the chart is redrawn from data the manager already
     * holds.
     */
    private fun selectDate(date: Date) {
        selectedDate = date
        updateDateLabel()
        if (emfManager.isDateInRange(date)) {
            emfManager.setSelectedDate(date, emfManager.temporalResolution)
            loadReport(
                emfManager.temporalResolution,
                emfManager.dateFormatString, emfManager.yearOffset
            )
        } else {
            // update only chart & labels with new date
            updateChart(landscape)
        }
    }

    /**
     * Requires selectedDate to be non-null. The arrows use INVISIBLE so the time selector keeps
     * its width at the first and last dates.
     */
    private fun updateDateLabel() {
        if (emfManager.isLastDate(selectedDate!!)) {
            viewBinding!!.timeForwardButton.visibility = View.INVISIBLE
        } else {
            viewBinding!!.timeForwardButton.visibility = View.VISIBLE
        }
        if (emfManager.isFirstDate(selectedDate!!)) {
            viewBinding!!.timeBackButton.visibility = View.INVISIBLE
        } else {
            viewBinding!!.timeBackButton.visibility = View.VISIBLE
        }

        // Moves the shared emfManager.calendar to the selected date; the weekly, monthly and
        // annual texts below read their fields from it.
        emfManager.calendar.time = selectedDate
        if (emfManager.isDailyMode) {
            viewBinding!!.timeCurrentButton.text = emfManager.dateFormat.format(selectedDate)
        } else if (emfManager.isWeeklyMode) {
            // Builds e.g. "<week label> 14 / 52" from the calendar's week of year and the total
            // week count EmfManager computes for that year.
            val year = emfManager.calendar[Calendar.YEAR]
            val month = emfManager.calendar[Calendar.MONTH]
            val weekOfYear = emfManager.calendar[Calendar.WEEK_OF_YEAR]
            val numWeeksInYear = EmfManager.getTotalNumberOfWeeksInYear(year, month, weekOfYear)
            viewBinding!!.timeCurrentButton.text = resources.getString(R.string.ti_reportDetail_view_week_label) +
                    " " + weekOfYear + " / " + numWeeksInYear
        } else if (emfManager.isMonthlyMode) {
            // Full month name in the device's default locale, followed by the calendar year.
            val sdf = SimpleDateFormat("MMMM", Locale.getDefault())
            val month = sdf.format(emfManager.calendar.time)
            viewBinding!!.timeCurrentButton.text = month + " " + emfManager.calendar[Calendar.YEAR]
        } else if (emfManager.isAnnualMode) {
            viewBinding!!.timeCurrentButton.text = emfManager.calendar[Calendar.YEAR].toString()
        }
    }

    /**
     * Picks the per-month, per-week or per-year suffix by mode; daily mode and any other mode fall
     * back to per day.
     */
    private fun updateConsumptionText(consumption: Double?) {
        // update text-view
        val modificator = if (emfManager.isMonthlyMode) {
            getString(R.string.ti_reportDetail_view_consumption_perMonth_label)
        } else if (emfManager.isWeeklyMode) {
            getString(R.string.ti_reportDetail_view_consumption_perWeek_label)
        } else if (emfManager.isAnnualMode) {
            getString(R.string.ti_reportDetail_view_consumption_perYear_label)
        } else {
            getString(R.string.ti_reportDetail_view_consumption_perDay_label)
        }

        // The raw value is divided by 1000 before " kWh" is appended, e.g. 12500 is passed to
        // formatValue as 12.5. A null value shows "-- kWh".
        if (consumption != null) {
            viewBinding!!.totalConsumptionText.text =
                getString(R.string.ti_reportDetail_view_consumption_label) +
                        " " + modificator + ": " +
                        valueFormatter!!.formatValue(consumption / 1000.0f) + " kWh"
        } else {
            viewBinding!!.totalConsumptionText.text =
                getString(R.string.ti_reportDetail_view_consumption_label) +
                        " " + modificator + ": -- kWh"
        }
    }

    /**
     * Writes the consumption text in consumption mode, or the lifetime-gain text for
     * environmental, solar or pv; in any other mode neither text changes.
     */
    private fun updateConsumption(currentData: ReportDailyEntity?) {
        // update text-view
        if (emfManager.isConsumptionMode) {
            updateConsumptionText(currentData?.totalConsumptions)
        } else if (emfManager.isEnvironmental || emfManager.isSolar || emfManager.isPv) {
            updateLifetimeGain(currentData?.totalLifeTimeGain)
        }
    }

    /**
     * Builds twelve monthly slots for the selected year, plus the same for the period before it
     * when a comparison is drawn, and sets the x axis to 0–12.
     */
    private fun updateAnnualChart(previousPeriodAvailable: Boolean) {
        // create new chart data
        val currentData = emfManager.getAnnualEntity(selectedDate)
        val currentEntries = buildAnnualEntries(currentData)
        var previousData: ReportAnnualEntity? = null
        var previousEntries: ArrayList<BarEntry>? = null

        // The comparison period is whatever emfManager.getPreviousDate returns for the selected
        // date.
        if (previousPeriodAvailable) {
            previousData = emfManager.getAnnualEntity(
                emfManager.getPreviousDate(selectedDate)
            )
            previousEntries = buildAnnualEntries(previousData)
        }

        // update total consumption text-view
        if (emfManager.isConsumptionMode) {
            updateConsumptionText(currentData?.totalConsumptions)
        } else if (emfManager.isEnvironmental || emfManager.isSolar || emfManager.isPv) {
            updateLifetimeGain(currentData?.totalLifeTimeGain)
        }

        val data = createDataSet(currentEntries, previousEntries, previousPeriodAvailable)

        val barChart = viewBinding!!.barChart

        // The axis formatter and range are set before setChartData, so fitScreen and the animation
        // use the new limits.
        barChart.xAxis.valueFormatter = ReportAxisFormatter(applicationContext)
        barChart.xAxis.axisMinimum = 0f
        barChart.xAxis.axisMaximum = 12f
        barChart.setMaxVisibleValueCount(12)

        setChartData(data)
        updateLabels(currentData, previousData, previousPeriodAvailable)
        // The empty message appears only when both periods have no entity; without a comparison,
        // previousData stays null, so a null current entity is enough.
        setEmptyVisible(currentData == null && previousData == null)
    }

    /**
     * Like the annual chart, but with one slot per day. The slot count covers the longer of the
     * two months involved.
     */
    private fun updateMonthlyChart(previousPeriodAvailable: Boolean) {
        // create new chart data
        val currentData = emfManager.getMonthlyEntity(selectedDate)
        // E.g. a selected 28-day month whose previous date falls in a 31-day month gives 31 slots,
        // so both series fit on one axis. The value is computed even when no comparison is drawn.
        val daysInMonth: Int = maxDaysInMonth
        val currentEntries = buildMonthlyEntries(currentData, daysInMonth)
        var previousData: ReportMonthlyEntity? = null
        var previousEntries: java.util.ArrayList<BarEntry>? = null

        if (previousPeriodAvailable) {
            previousData = emfManager.getMonthlyEntity(
                emfManager.getPreviousDate(selectedDate)
            )
            previousEntries = buildMonthlyEntries(previousData, daysInMonth)
        }

        // update total consumption text-view
        if (emfManager.isConsumptionMode) {
            updateConsumptionText(currentData?.totalConsumptions)
        } else if (emfManager.isEnvironmental || emfManager.isSolar || emfManager.isPv) {
            updateLifetimeGain(currentData?.totalLifeTimeGain)
        }

        val data = createDataSet(currentEntries, previousEntries, previousPeriodAvailable)

        val barChart = viewBinding!!.barChart

        // The day formatter is given the same slot count as the axis maximum and the visible-value
        // limit.
        barChart.xAxis.valueFormatter = MonthlyAxisFormatter(daysInMonth)
        barChart.xAxis.axisMaximum = daysInMonth.toFloat()
        barChart.setMaxVisibleValueCount(daysInMonth)

        setChartData(data)
        updateLabels(currentData, previousData, previousPeriodAvailable)
        setEmptyVisible(currentData == null && previousData == null)
    }

    /**
     * Seven slots, one per weekday, built from the selected week and, when comparing, the week
     * returned by getPreviousDate.
     */
    private fun updateWeeklyChart(previousPeriodAvailable: Boolean) {
        // create new chart data
        val currentData = emfManager.getWeeklyEntity(selectedDate)
        val currentEntries = buildWeeklyEntries(currentData)
        var previousData: ReportWeeklyEntity? = null
        var previousEntries: java.util.ArrayList<BarEntry>? = null

        if (previousPeriodAvailable) {
            previousData = emfManager.getWeeklyEntity(
                emfManager.getPreviousDate(selectedDate)
            )
            previousEntries = buildWeeklyEntries(previousData)
        }

        // update total consumption text-view
        if (emfManager.isConsumptionMode) {
            updateConsumptionText(currentData?.totalConsumptions)
        } else if (emfManager.isEnvironmental || emfManager.isSolar || emfManager.isPv) {
            updateLifetimeGain(currentData?.totalLifeTimeGain)
        }

        val data = createDataSet(currentEntries, previousEntries, previousPeriodAvailable)

        val barChart = viewBinding!!.barChart
        // Sets the entry-count limit above which the chart stops drawing value labels, here one
        // week of slots.
        barChart.xAxis.axisMaximum = 7f
        barChart.setMaxVisibleValueCount(7)
        val xAxis = viewBinding!!.barChart.xAxis
        xAxis.valueFormatter = WeeklyAxisFormatter(applicationContext)
        setChartData(data)
        updateLabels(currentData, previousData, previousPeriodAvailable)

        setEmptyVisible(currentData == null && previousData == null)
    }

    /**
     * 24 hourly slots for the selected day, plus the previous day's when comparing; the total text
     * is handled by updateConsumption.
     */
    private fun updateDailyChart(previousPeriodAvailable: Boolean) {
        // create new chart data
        val currentData = emfManager.getDailyEntity(selectedDate)
        val currentEntries = buildDailyEntries(currentData)
        var previousData: ReportDailyEntity? = null
        var previousEntries: ArrayList<BarEntry>? = null

        if (previousPeriodAvailable) {
            previousData = emfManager.getDailyEntity(
                emfManager.getPreviousDate(selectedDate)
            )
            previousEntries = buildDailyEntries(previousData)
        }
        // The value-label limit and the axis maximum both equal the 24 hourly slots.
        viewBinding!!.barChart.setMaxVisibleValueCount(24)
        viewBinding!!.barChart.xAxis.axisMaximum = 24f

        // update total consumption text-view
        updateConsumption(currentData)
        val data = createDataSet(currentEntries, previousEntries, previousPeriodAvailable)
        viewBinding!!.barChart.xAxis.valueFormatter = DailyAxisFormatter()
        setChartData(data)
        updateLabels(currentData, previousData, previousPeriodAvailable)

        setEmptyVisible(currentData == null && previousData == null)
    }

    /**
     * Like the consumption text, the value is divided by 1000 and shown in kWh, e.g. 3400 becomes
     * 3.4; null shows "-- kWh".
     */
    private fun updateLifetimeGain(lifetimeGain: Double?) {
        if (lifetimeGain != null) {
            viewBinding!!.lifetimeGainText.text =
                getString(R.string.ti_reportDetail_view_lifetimeGain_text) + " " + valueFormatter!!.formatValue(
                    lifetimeGain / 1000.0f
                ) + " kWh"
        } else {
            viewBinding!!.lifetimeGainText.text =
                getString(R.string.ti_reportDetail_view_lifetimeGain_text) + " -- kWh"
        }
    }

    /**
     * Every white-box margin starts from report_box_margin_horizontal_portrait. Landscape changes
     * the time selector height and legend margin, and drops the box's top margin and the title's
     * bottom padding to zero.
     */
    private fun updateLayoutMargins(landscape: Boolean) {
        val overviewPaddingHorizontalMain =
            dimenToPixels(R.dimen.report_box_margin_horizontal_portrait)
        val overviewPaddingHorizontalSecondary =
            dimenToPixels(R.dimen.report_box_margin_horizontal_portrait)
        val overviewPaddingVerticalMain =
            dimenToPixels(R.dimen.report_box_margin_horizontal_portrait)
        var overviewPaddingVerticalSecondary =
            dimenToPixels(R.dimen.report_box_margin_horizontal_portrait)
        var timeSelectorHeight = dimenToPixels(R.dimen.report_time_selector_height_portrait)
        var legendTopMargin = dimenToPixels(R.dimen.report_legend_top_margin_top_portrait)
        val titlePaddingHorizontal = dimenToPixels(R.dimen.report_title_padding_portrait)
        var titleVerticalPadding = dimenToPixels(R.dimen.report_title_padding_portrait)

        if (landscape) {
            timeSelectorHeight =
                dimenToPixels(R.dimen.report_time_selector_height_landscape)
            legendTopMargin = dimenToPixels(R.dimen.report_legend_top_margin_top_landscape)
            overviewPaddingVerticalSecondary = 0
            titleVerticalPadding = 0
        }

        // The argument order is left, top, right, bottom, so VerticalSecondary is the top margin
        // zeroed in landscape, while VerticalMain stays as the bottom margin.
        setViewMargins(
            viewBinding!!.layoutWhiteBox,
            overviewPaddingHorizontalMain,
            overviewPaddingVerticalSecondary,
            overviewPaddingHorizontalSecondary,
            overviewPaddingVerticalMain
        )
        setViewMargins(viewBinding!!.legendTopLayout, 0, legendTopMargin, 0, 0)

        // Left, top and right padding always use the portrait title padding; only the bottom
        // padding becomes zero in landscape.
        viewBinding!!.titleText.setPadding(
            titlePaddingHorizontal,
            titlePaddingHorizontal,
            titlePaddingHorizontal,
            titleVerticalPadding
        )
        viewBinding!!.titleText.requestLayout()

        // The layout params are changed in place, so requestLayout is needed for the new height to
        // apply.
        viewBinding!!.timeSelectorLayout.layoutParams.height = timeSelectorHeight
        viewBinding!!.timeSelectorLayout.requestLayout()
    }

    private fun checkDemoMode(resolution: String) {
        // In demo mode the resolution is never switched. The dialog's only button runs
        // UserRepository.requestLogout.
        if (BaseApplication.getInstance().demoModeActive) {
            AlertUtil.showDialogWithStringButtons(
                getString(R.string.ti_welcome_view_demo_button),
                getString(
                    R.string.ti_demo_mode_alert_description
                ),
                mapOf(
                    R.string.ti_demo_mode_close to { UserRepository.requestLogout() },
                )
            )
        } else {
            // Outside demo mode the choice goes straight to switchResolution, which ignores a
            // choice equal to the current resolution.
            switchResolution(resolution)
        }
    }

    /**
     * Takes a View so it can act as a click handler; the view argument is not used.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onTimeBackButtonClick(view: View?) {
        // Arrow clicks are ignored while loading or after a failed load, so a request is never
        // started on top of another.
        if (noData || loading) {
            return
        }

        // decrement chart by one period
        selectDate(emfManager.getPreviousDate(selectedDate))
    }

    /**
     * The isAdded check stops a second show of the same fragment instance. The initial date is
     * updated before each display.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onTimeCurrentButtonClick(view: View?) {
        if (!emfDatePicker.isAdded) {
            emfDatePicker.setInitialDate(selectedDate)
            emfDatePicker.show(supportFragmentManager, "EmfDatePicker")
        }
    }

    /**
     * Same guard as the back arrow; it moves by one period in the current resolution.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onTimeForwardButtonClick(view: View?) {
        if (noData || loading) {
            return
        }

        // navigate chart to next period
        selectDate(emfManager.getNextDate(selectedDate))
    }

    /**
     * Rebuilds a date from the picker's year, month and week on the shared calendar, then selects
     * it as if the user had navigated there.
     */
    override fun onPeriodSelected(year: Int, month: Int, week: Int) {
        // clear resets every field, so fields not set below fall back to their defaults (first
        // day, first month) instead of keeping the previous selection.
        emfManager.calendar.clear()
        emfManager.calendar[Calendar.YEAR] = year
        if (emfManager.isWeeklyMode) {
            emfManager.calendar[Calendar.WEEK_OF_YEAR] = week
            // Calendar.MONDAY has the value 2. Which week WEEK_OF_YEAR refers to depends on the
            // calendar's first-day-of-week and minimal-days settings.
            emfManager.calendar[Calendar.DAY_OF_WEEK] = 2 // first day of week (monday)
        } else if (emfManager.isMonthlyMode) {
            // The picker's month is 1-based while Calendar.MONTH is 0-based, e.g. month 3 becomes
            // 2. In annual mode or any other mode only the year is set, giving the start of that
            // year.
            emfManager.calendar[Calendar.MONTH] = month - 1
        }

        val date = emfManager.calendar.time
        selectDate(date)
    }

    override fun onDateSelected(date: Date) {
        selectDate(date)
    }

    /**
     * Casts the entity to the type matching the current mode, so callers must pass the entity kind
     * of that mode. Without a comparison the period is left out, e.g. "<label> [kWh]" versus
     * "<label> 14/<year> [kWh]" for a week.
     */
    private fun formatValueLabel(
        entity: Any?,
        consumptionText: String,
        previousPeriodAvailable: Boolean
    ): String {
        // A null entity shows "--" whatever the mode; "--" is also returned when no mode flag is
        // set.
        return if (entity == null) {
            "--"
        } else if (!previousPeriodAvailable) {
            consumptionText + " [kWh]"
        } else if (emfManager.isDailyMode) {
            consumptionText + " " + (entity as ReportDailyEntity).dateString + " [kWh]"
        } else if (emfManager.isWeeklyMode) {
            consumptionText + " " + (entity as ReportWeeklyEntity).weekOfYear + "/" + entity.year + " [kWh]"
        } else if (emfManager.isMonthlyMode) {
            consumptionText + " " + (entity as ReportMonthlyEntity).monthOfYear + "/" + entity.year + " [kWh]"
        } else if (emfManager.isAnnualMode) {
            consumptionText + " " + (entity as ReportAnnualEntity).year + " [kWh]"
        } else "--"

    }

    /**
     * The longer month length of the selected date and its previous date. As a side effect,
     * emfManager.calendar is left at the previous date.
     */
    private val maxDaysInMonth: Int
        get() {
            emfManager.calendar.time = selectedDate
            val daysCurrentMonth = emfManager.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            // This is the same calendar object, not a copy, so setting its time overwrites the
            // selected-date state read above.
            val previousMonth = emfManager.calendar
            previousMonth.time = emfManager.getPreviousDate(selectedDate)
            val daysPreviousMonth = emfManager.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            return max(daysCurrentMonth, daysPreviousMonth)
        }

    /**
     * Redraws the headers, date label and chart first, then clears both flags so
     * updateLoadingState can show the chart and enable the arrows.
     */
    override fun onRefresh() {
        updateWeeklyChartSwitch(landscape)
        updateDateLabel()
        updateChart(landscape)
        noData = false
        loading = false
        updateLoadingState()
    }

    /**
     * Only hands the data to the manager; drawing happens in onRefresh. Results arriving while the
     * activity is finishing are dropped.
     */
    override fun onDataReceived(data: List<ReportEmfData>) {
        if (!isFinishing) {
            emfManager.setData(data)
        }
    }

    /**
     * Ends loading in the error state. The error layout is shown and the plain no-data text
     * hidden, so the two messages never overlap.
     */
    override fun onLoadError() {
        if (!isFinishing) {
            loading = false
            noData = true
            updateLoadingState()
            setEmptyVisible(false)
        }
    }

    companion object

    /**
     * Returns one data set, or two when comparing. The previous period is added first, so grouped
     * bars show it to the left of the current one in each slot.
     */
    private fun createDataSet(
        currentEntries: ArrayList<BarEntry>?,
        previousEntries: ArrayList<BarEntry>?,
        previousPeriodAvailable: Boolean
    ): BarData {
        val dataSetList: MutableList<IBarDataSet> = ArrayList()
        // Environmental, solar and pv use the two greens, and everything else uses the two grays.
        // These are the same colours updateLabels puts on the legend swatches.
        if (previousPeriodAvailable) {
            val dataSet1 = BarDataSet(currentEntries, "")
            val dataSet2 = BarDataSet(previousEntries, "")
            if (emfManager.isEnvironmental) {
                dataSet1.setColor(ContextCompat.getColor(this, R.color.report_green_01))
                dataSet2.setColor(ContextCompat.getColor(this, R.color.report_green_02))
            } else if (emfManager.isSolar) {
                dataSet1.setColor(ContextCompat.getColor(this, R.color.report_green_01))
                dataSet2.setColor(ContextCompat.getColor(this, R.color.report_green_02))
            } else if (emfManager.isPv) {
                dataSet1.setColor(ContextCompat.getColor(this, R.color.report_green_01))
                dataSet2.setColor(ContextCompat.getColor(this, R.color.report_green_02))
            } else {
                dataSet1.setColor(ContextCompat.getColor(this, R.color.report_chart_medium_gray))
                dataSet2.setColor(ContextCompat.getColor(this, R.color.report_chart_light_gray))
            }
            dataSetList.add(dataSet2)
            dataSetList.add(dataSet1)
        } else {
            val dataSet1 = BarDataSet(currentEntries, "")
            if (emfManager.isEnvironmental) {
                dataSet1.setColor(ContextCompat.getColor(this, R.color.report_green_01))
            } else if (emfManager.isSolar) {
                dataSet1.setColor(ContextCompat.getColor(this, R.color.report_green_01))
            } else if (emfManager.isPv) {
                dataSet1.setColor(ContextCompat.getColor(this, R.color.report_green_01))
            } else {
                dataSet1.setColor(ContextCompat.getColor(this, R.color.report_chart_medium_gray))
            }
            dataSetList.add(dataSet1)
        }
        // The shared formatter is set on each data set and on the BarData, so bar labels and text
        // labels round the same way.
        for (dataSet in dataSetList) {
            dataSet.valueFormatter = valueFormatter
        }
        val data = BarData(dataSetList)
        data.valueTextSize = 12f
        data.setValueTextColor(ContextCompat.getColor(this, R.color.report_chart_dark_gray))
        data.setValueFormatter(valueFormatter)
        return data
    }

    /**
     * One bar per hour with data. The x value is hour + 0.235 (half the 0.47 bar width), and the
     * value is divided by 1000, e.g. hour 5 with 1200 gives (5.235, 1.2).
     */
    private fun buildDailyEntries(entity: ReportDailyEntity?): ArrayList<BarEntry> {
        val entries = ArrayList<BarEntry>()
        if (entity != null && entity.hourValues != null) {
            for (i in 0 until 24) {
                val value = entity.hourValues[i]
                // Hours with no value object or a null value get no entry, so the list can hold
                // fewer than 24 entries. hourValues is indexed 0–23 and must hold at least 24
                // elements.
                if (value != null && value.value != null) {
                    // offset to the center of the bar (half of the bar width)
                    entries.add(
                        BarEntry(
                            i + 0.235f,
                            value.value.toFloat() / 1000f
                        )
                    )
                }
            }
        }
        return entries
    }

    /**
     * Same layout as the daily entries, but the value for each weekday index comes from the
     * entity's getDayValue, using the manager's calendar and date format.
     */
    private fun buildWeeklyEntries(entity: ReportWeeklyEntity?): ArrayList<BarEntry> {
        val entries = ArrayList<BarEntry>()
        if (entity != null && entity.dayValues != null) {
            for (i in 0 until 7) {
                val value =
                    entity.getDayValue(
                        i, emfManager.calendar, emfManager.dateFormat
                    )
                if (value != null && value.value != null) {
                    // offset to the center of the bar (half of the bar width)
                    entries.add(
                        BarEntry(
                            i + 0.235f,
                            value.value.toFloat() / 1000f
                        )
                    )
                }
            }
        }
        return entries
    }

    /**
     * Produces up to daysInMonth entries, which may exceed the entity's own month length. What the
     * extra indexes return is decided by getDayValue.
     */
    private fun buildMonthlyEntries(
        entity: ReportMonthlyEntity?,
        daysInMonth: Int
    ): ArrayList<BarEntry> {
        val entries = ArrayList<BarEntry>()
        // A missing month returns an empty list, which still becomes a data set in createDataSet.
        if (entity == null) {
            return entries
        }
        for (i in 0 until daysInMonth) {
            val value = entity.getDayValue(
                i,
                emfManager.calendar,
                emfManager.dateFormat
            )
            if (value == null || value.value == null) {
                continue
            }
            // offset to the center of the bar (half of the bar width)
            entries.add(
                BarEntry(
                    i + 0.235f,
                    value.value.toFloat() / 1000f
                )
            )
        }
        return entries
    }

    /**
     * Twelve monthly slots with the usual 0.235 offset and division by 1000.
     */
    private fun buildAnnualEntries(entity: ReportAnnualEntity?): ArrayList<BarEntry> {
        val entries = ArrayList<BarEntry>()
        if (entity != null) {
            for (i in 0 until 12) {
                // There are two levels of missing data. A null month object gives no entry at all,
                // while a month object with a null value still gets an entry, built without y
                // values.
                val value = entity.getMonthValue(i)
                if (value != null) {
                    if (value.value != null) {
                        // offset to the center of the bar (half of the bar width)
                        entries.add(
                            BarEntry(
                                i + 0.235f,
                                value.value.toFloat() / 1000f
                            )
                        )
                    } else {
                        // keep an entry without values for months without data
                        entries.add(
                            BarEntry(
                                i + 0.235f,
                                null as FloatArray?
                            )
                        )
                    }
                }
            }
        }
        return entries
    }


}
