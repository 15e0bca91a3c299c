package com.elvafen.android.mobildialog3.ui.report

import java.util.Date

/**
 * Receives what the user applied in [ReportDatePickerDialogFragment]: a day, or a week, month or
 * year (fields that do not apply to the resolution are 0; the month is 1-based).
 */
interface DateSelectionCallback {
    fun onDateSelected(date: Date)

    fun onPeriodSelected(year: Int, month: Int, week: Int)
}
