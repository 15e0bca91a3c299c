package com.elvafen.android.mobildialog3.ui.report

import android.content.Context
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DateFormatSymbols
import java.util.Calendar

// Labels of the report chart's x axis. A bar sits at its slot index plus a small offset, so the
// slot is the integer part of the value.

/**
 * Annual chart: the short month name of each of the 12 slots.
 */
class ReportAxisFormatter(context: Context) : ValueFormatter() {

    private val months = DateFormatSymbols.getInstance(context.resources.configuration.locales[0]).shortMonths

    override fun getFormattedValue(value: Float): String = months.getOrNull(value.toInt()) ?: ""
}

/**
 * Weekly chart: the short weekday name of each of the 7 slots, Monday first.
 */
class WeeklyAxisFormatter(context: Context) : ValueFormatter() {

    private val weekdays = DateFormatSymbols.getInstance(context.resources.configuration.locales[0]).shortWeekdays

    override fun getFormattedValue(value: Float): String {
        val slot = value.toInt()
        if (slot !in 0..6) {
            return ""
        }
        // slot 0 is Monday; Calendar counts Sunday as 1
        return weekdays[if (slot == 6) Calendar.SUNDAY else slot + Calendar.MONDAY]
    }
}

/**
 * Monthly chart: the day of the month (1-based) of each slot.
 */
class MonthlyAxisFormatter(private val daysInMonth: Int) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String =
        if (value.toInt() in 0 until daysInMonth) (value.toInt() + 1).toString() else ""
}

/**
 * Daily chart: the hour of each of the 24 slots.
 */
class DailyAxisFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String =
        if (value.toInt() in 0..23) value.toInt().toString() else ""
}
