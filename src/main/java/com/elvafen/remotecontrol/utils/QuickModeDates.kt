package com.elvafen.remotecontrol.utils

import android.app.Activity
import android.app.AlertDialog
import android.widget.NumberPicker
import com.elvafen.android.mobildialog3.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit

/*
 * Dates of the quick modes with a start and an end (away, cooling for some days).
 */

/** Whole days from today until [end]'s day; 0 without an end. */
fun getDays(end: LocalDateTime?): Int =
    end?.let { ChronoUnit.DAYS.between(LocalDate.now(), it.toLocalDate()).toInt() } ?: 0

/** The date as the app shows dates; with [withTime] (Senso away, which is set to the minute) the time too. */
fun getTextForDate(date: LocalDateTime, withTime: Boolean): String =
    if (withTime) DateTimeUtils.shortDateTimeFormatter.format(date) else DateTimeUtils.shortDateFormatter.format(date)

/** Lets the user pick a number of days in [range], starting at [current]; [onPicked] gets the pick. */
fun showDayPicker(activity: Activity, current: Int, range: IntRange, onPicked: (Int) -> Unit) {
    val picker = NumberPicker(ThemeUtils.themedContext(activity)).apply {
        minValue = range.first
        maxValue = range.last
        value = current.coerceIn(range)
    }
    AlertDialog.Builder(ThemeUtils.themedContext(activity))
        .setView(picker)
        .setPositiveButton(R.string.ti_shared_alert_ok_button) { _, _ -> onPicked(picker.value) }
        .setNegativeButton(R.string.ti_shared_alert_cancel_button, null)
        .show()
}
