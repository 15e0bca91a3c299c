package com.elvafen.android.mobildialog3.ui.report

import java.util.Calendar

/**
 * The year a calendar week belongs to: the last days of December can lie in week 1 of the next
 * year, the first days of January in the last week of the year before.
 */
object WeekOfYearUtils {

    @JvmStatic
    fun getYearForWeek(year: Int, month: Int, week: Int): Int = when {
        month == Calendar.DECEMBER && week == 1 -> year + 1
        month == Calendar.JANUARY && week >= 52 -> year - 1
        else -> year
    }
}
