/*
 * Lets the user choose a report date or period between the report item's first and last dates, at
 * a day, week, month or year resolution. create() stores the callback, item and calendar.
 * setTemporalResolution() then builds one range entry per year, and setInitialDate() seeds the
 * selection; the order matters, since each step reads fields set by the one before. onCreateDialog
 * shows either the DatePicker or two NumberPickers: the left one holds the year, and the right one
 * holds the week or month, with its range narrowed to the chosen year. Apply hands the choice to
 * the callback. Several methods move the one shared Calendar.
 */
package com.elvafen.android.mobildialog3.ui.report

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.report.ReportDateEntity
import com.elvafen.android.mobildialog3.model.report.ReportItem
import com.elvafen.android.mobildialog3.databinding.ReportDatePickerBinding
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Implements OnValueChangeListener so that both NumberPickers report to onValueChange and the
 * fields below stay in step with what is shown.
 */
class ReportDatePickerDialogFragment : DialogFragment(), NumberPicker.OnValueChangeListener {

    companion object {
        /**
         * Fields are assigned directly rather than put in an arguments Bundle, so a fragment the
         * system recreates has them all null; onCreate handles that case.
         */
        fun create(callback: DateSelectionCallback, reportItem: ReportItem, calendar: Calendar): ReportDatePickerDialogFragment {
            val fragment = ReportDatePickerDialogFragment()
            fragment.callback = callback
            fragment.calendar = calendar
            fragment.reportItem = reportItem
            return fragment
        }
    }

    private var callback: DateSelectionCallback? = null
    private lateinit var viewBinding: ReportDatePickerBinding
    /**
     * Compared without case against DAY, WEEK, MONTH and YEAR. Any other value shows the number
     * pickers, leaves the title empty and makes Apply do nothing.
     */
    private var temporalResolution: String? = null
    private var reportItem: ReportItem? = null
    private var calendar: Calendar? = null
    private var selectedDate: Date? = null
    /**
     * One entry per year, in ascending order. configurePickers reads the first and last entries,
     * so the list needs at least one entry, which means lastDate must not fall in an earlier year
     * than firstDate.
     */
    private var dateEntities: ArrayList<ReportDateEntity>? = null
    /**
     * year, month and week hold the current selection; month is 1-based (1 to 12) so it matches
     * the right picker's values.
     */
    private var year = 0
    private var month = 0
    private var week = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (after a rotation, say), it lacks what create() and the setters
        // gave it: it closes, and the activity's button opens a new one.
        if (callback == null) {
            // With showsDialog false the fragment does not build its dialog, so onCreateDialog and
            // its non-null assertions are never reached with empty fields.
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs an attached activity, both for the inflater and for the builder below.
        val layoutInflater = activity!!.layoutInflater
        viewBinding = ReportDatePickerBinding.inflate(layoutInflater, null, false)

        // Configure widgets in view
        configurePickers()

        // Initialize values in pickers
        initPickerValues()

        // Create alert dialog
        val builder = AlertDialog.Builder(activity!!)
        // AlertDialog closes itself after either button runs, so onApplyClicked does not dismiss.
        builder.setPositiveButton(resources.getString(R.string.ti_shared_alert_apply_button)) { dialogInterface: DialogInterface, id: Int -> onApplyClicked(this, dialogInterface, id) }
        builder.setNegativeButton(resources.getString(R.string.ti_shared_alert_cancel_button)) { dialogInterface, id -> onCancelClicked(dialogInterface, id) }

        // Get alert dialog instance
        val dialog = builder.create()
        dialog.setView(viewBinding.root)
        dialog.setTitle(getPickerLabel(temporalResolution))
        return dialog
    }

    private fun configurePickers() {
        if (temporalResolution.equals("DAY", ignoreCase = true)) {
            viewBinding.datePicker.visibility = View.VISIBLE
            viewBinding.numberPickerLayout.visibility = View.GONE
            // The day picker is limited to the report's range; firstDate and lastDate must both be
            // non-null.
            viewBinding.datePicker.minDate = reportItem!!.firstDate!!.time
            viewBinding.datePicker.maxDate = reportItem!!.lastDate!!.time
        } else {
            viewBinding.datePicker.visibility = View.GONE
            viewBinding.numberPickerLayout.visibility = View.VISIBLE
            viewBinding.numberPickerLeft.visibility = View.VISIBLE
            viewBinding.numberPickerLeft.setOnValueChangedListener(this)
            // The left picker's range runs from the first entry's year to the last entry's year.
            val firstYear = dateEntities!![0]
            val lastYear = dateEntities!![dateEntities!!.size - 1]
            viewBinding.numberPickerLeft.minValue = firstYear.year
            viewBinding.numberPickerLeft.maxValue = lastYear.year
            if (temporalResolution.equals("YEAR", ignoreCase = true)) {
                viewBinding.numberPickerRight.visibility = View.GONE
            } else {
                viewBinding.numberPickerRight.visibility = View.VISIBLE
                viewBinding.numberPickerRight.setOnValueChangedListener(this)
            }
        }
    }

    /**
     * Example for MONTH: firstDate in March 2021 and lastDate in February 2023 give three entries,
     * with 0-based months 2021 2..11, 2022 0..11 and 2023 0..1. WEEK uses the same pattern with
     * week numbers.
     */
    private fun buildDateEntities(temporalResolution: String): ArrayList<ReportDateEntity> {
        val entities = ArrayList<ReportDateEntity>()
        val numElements: Int

        // Get current interval values
        calendar!!.time = reportItem!!.firstDate
        var startYear = calendar!![Calendar.YEAR]
        val startMonth = calendar!![Calendar.MONTH]
        val startWeek = calendar!![Calendar.WEEK_OF_YEAR]
        calendar!!.time = reportItem!!.lastDate
        var endYear = calendar!![Calendar.YEAR]
        val endMonth = calendar!![Calendar.MONTH]
        val endWeek = calendar!![Calendar.WEEK_OF_YEAR]

        // Adjust year values based on week (adjustWeekYear expects a 1-based month)
        if (temporalResolution.equals("WEEK", ignoreCase = true)) {
            // Moves a January date that sits in week 52 or 53 back one year, so that year's entry
            // covers that week.
            startYear = adjustWeekYear(startYear, startMonth + 1, startWeek)
            endYear = adjustWeekYear(endYear, endMonth + 1, endWeek)
        }

        // Number of elements
        numElements = endYear - startYear + 1
        // If the end year comes before the start year, the list comes back empty.
        if (numElements > 0) {
            for (i in 0 until numElements) {
                val entity = ReportDateEntity()
                entity.year = startYear + i

                // Month and week checks
                if (temporalResolution.equals("WEEK", ignoreCase = true)) {
                    // Setting the year first makes getActualMaximum return the number of weeks in
                    // that entity's year (52 or 53), following the calendar's week rules.
                    calendar!![Calendar.YEAR] = entity.year
                    val maxWeekNumber = calendar!!.getActualMaximum(Calendar.WEEK_OF_YEAR)
                    if (numElements == 1) {
                        entity.weekOfYearStart = startWeek
                        entity.weekOfYearEnd = endWeek
                    } else {
                        if (i == 0) {
                            entity.weekOfYearStart = startWeek
                            entity.weekOfYearEnd = maxWeekNumber
                        } else if (i == numElements - 1) {
                            entity.weekOfYearStart = 1
                            entity.weekOfYearEnd = endWeek
                        } else {
                            entity.weekOfYearStart = 1
                            entity.weekOfYearEnd = maxWeekNumber
                        }
                    }
                } else if (temporalResolution.equals("MONTH", ignoreCase = true)) {
                    if (numElements == 1) {
                        entity.monthStart = startMonth
                        entity.monthEnd = endMonth
                    } else {
                        if (i == 0) {
                            entity.monthStart = startMonth
                            entity.monthEnd = Calendar.DECEMBER
                        } else if (i == numElements - 1) {
                            entity.monthStart = Calendar.JANUARY
                            entity.monthEnd = endMonth
                        } else {
                            entity.monthStart = Calendar.JANUARY
                            entity.monthEnd = Calendar.DECEMBER
                        }
                    }
                }
                entities.add(entity)
            }
        }
        return entities
    }

    /**
     * Linear scan; returns null when the year is outside the list, and updateWeekOrMonthPicker
     * then leaves the right picker unchanged.
     */
    private fun findEntityByYear(year: Int): ReportDateEntity? {
        var indicatedDateEntity: ReportDateEntity? = null
        for (entity in dateEntities!!) {
            if (entity.year == year) {
                indicatedDateEntity = entity
                break
            }
        }
        return indicatedDateEntity
    }

    private fun readDateFromPicker(datePicker: DatePicker): Date {
        val year = datePicker.year
        val month = datePicker.month
        val day = datePicker.dayOfMonth
        // Only year, month and day are set, so the time of day is whatever the shared calendar
        // last held.
        calendar!![year, month] = day
        return calendar!!.time
    }

    /**
     * Returns an empty title for a null or unknown resolution.
     */
    private fun getPickerLabel(resolution: String?): String {
        var label = ""
        if (resolution != null) {
            if (resolution.equals("DAY", ignoreCase = true)) {
                label = resources.getString(R.string.ti_reportDetail_picker_date_label)
            } else if (resolution.equals("WEEK", ignoreCase = true)) {
                label = resources.getString(R.string.ti_reportDetail_picker_week_label)
            } else if (resolution.equals("MONTH", ignoreCase = true)) {
                label = resources.getString(R.string.ti_reportDetail_picker_month_label)
            } else if (resolution.equals("YEAR", ignoreCase = true)) {
                label = resources.getString(R.string.ti_reportDetail_picker_year_label)
            }
        }
        return label
    }

    private fun initPickerValues() {
        // Add current values to the pickers
        if (temporalResolution.equals("DAY", ignoreCase = true)) {
            // selectedDate comes from setInitialDate and must not be null here.
            calendar!!.time = selectedDate
            viewBinding.datePicker.init(calendar!![Calendar.YEAR], calendar!![Calendar.MONTH], calendar!![Calendar.DAY_OF_MONTH], null)
        } else {
            // The year is set first so the right picker's range below is taken from that year's
            // entry.
            viewBinding.numberPickerLeft.value = year
            updateWeekOrMonthPicker(findEntityByYear(year))
        }
    }

    private fun onApplyClicked(dialogFragment: DialogFragment, dialogInterface: DialogInterface, id: Int) {
        // Month values are 1-based and week values are week-of-year numbers; parts a resolution
        // does not use are passed as 0.
        when (temporalResolution?.uppercase()) {
            "DAY" -> callback!!.onDateSelected(readDateFromPicker(viewBinding.datePicker))
            "WEEK" -> callback!!.onPeriodSelected(viewBinding.numberPickerLeft.value, 0, viewBinding.numberPickerRight.value)
            "YEAR" -> callback!!.onPeriodSelected(viewBinding.numberPickerLeft.value, 0, 0)
            "MONTH" -> callback!!.onPeriodSelected(viewBinding.numberPickerLeft.value, viewBinding.numberPickerRight.value, 0)
        }
    }

    private fun onCancelClicked(dialogInterface: DialogInterface, id: Int) {
        dialogInterface.dismiss()
    }

    private fun updateWeekOrMonthPicker(entity: ReportDateEntity?) {
        if (entity != null) {
            // Modify interval of the pickers depending on the year
            if (temporalResolution.equals("WEEK", ignoreCase = true)) {
                // A new NumberPicker's value is 0, and week numbers and 1-based months are never
                // 0. So the first call keeps the value from setInitialDate, and later calls carry
                // over the picker's current value.
                if (viewBinding.numberPickerRight.value != 0) {
                    week = viewBinding.numberPickerRight.value
                }
                // The carried-over week can fall outside the new year's range, for example week 2
                // when 2020's entry spans 40..53; the picker then adjusts the value it shows.
                viewBinding.numberPickerRight.minValue = entity.weekOfYearStart
                viewBinding.numberPickerRight.maxValue = entity.weekOfYearEnd
                viewBinding.numberPickerRight.value = week
            } else if (temporalResolution.equals("MONTH", ignoreCase = true)) {
                if (viewBinding.numberPickerRight.value != 0) {
                    month = viewBinding.numberPickerRight.value
                }
                // Entity months are 0-based Calendar constants; adding 1 makes them match the
                // 1-based month field.
                viewBinding.numberPickerRight.minValue = entity.monthStart + 1
                viewBinding.numberPickerRight.maxValue = entity.monthEnd + 1
                viewBinding.numberPickerRight.value = month
            }
        }
    }

    // Setters
    fun setTemporalResolution(temporalResolution: String) {
        // Needs reportItem and calendar already set, and must run before setInitialDate, which
        // reads temporalResolution.
        this.temporalResolution = temporalResolution
        dateEntities = buildDateEntities(temporalResolution)
    }

    fun setInitialDate(date: Date?) {
        selectedDate = date
        calendar!!.time = selectedDate
        year = calendar!![Calendar.YEAR]
        // Stored 1-based for adjustWeekYear and the right picker.
        month = calendar!![Calendar.MONTH] + 1
        week = calendar!![Calendar.WEEK_OF_YEAR]

        // A date in the first week of January could belong to a week of last year
        if (temporalResolution.equals("WEEK", ignoreCase = true)) {
            // Example: 1 January 2021 in week 53 gives year 2020, so the left picker shows 2020
            // and week 53 lies inside its entry.
            year = adjustWeekYear(year, month, week)
        }
    }

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // The view ids tell the pickers apart. A year change narrows the right picker, while a
        // right-picker change only records the value.
        if (picker.id == R.id.numberPickerLeft) {
            year = newVal
            updateWeekOrMonthPicker(findEntityByYear(newVal))
        } else if (picker.id == R.id.numberPickerRight) {
            if (temporalResolution.equals("WEEK", ignoreCase = true)) {
                week = newVal
            } else if (temporalResolution.equals("MONTH", ignoreCase = true)) {
                month = newVal
            }
        }
    }

    // month is 1-based here
    private fun adjustWeekYear(year: Int, month: Int, week: Int): Int {
        // Only January dates in week 52 or 53 move back a year: (2021, 1, 53) gives 2020. A
        // late-December date in week 1 keeps its year: (2021, 12, 1) gives 2021.
        var resultYear = year
        if (month == 1 && (week == 52 || week == 53)) {
            resultYear--
        }
        return resultYear
    }
}
