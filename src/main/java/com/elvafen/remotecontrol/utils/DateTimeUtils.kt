/*
 * Formats and parses threetenbp date-times, and drives a date picker that can be followed by a
 * time picker to edit a start and end pair. The pickers read and write through ReadWriteProperty
 * delegates, so changes reach the caller's properties when the dialog callbacks fire, not when the
 * show methods return. showDatePicker can chain into showTimePicker once a date is set, and both
 * clamp the pair so the end stays after the start. parseDateTime tries several ISO forms and then
 * the API pattern, returning null when none fits.
 */
package com.elvafen.remotecontrol.utils

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.util.Log
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.model.app.QuickMode
import java.util.Locale
import kotlin.properties.ReadWriteProperty
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

object DateTimeUtils {
    private val logTag: String = LogTags.getTag(this)

    /**
     * Fixed to Locale.UK and to the device zone read once, when the object is first initialised.
     */
    val longDateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG).withLocale(Locale.UK)
            .withZone(ZoneId.systemDefault())

    /**
     * Pinned to UTC so that formatting writes a UTC instant, with X giving the offset as Z.
     */
    private val apiFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX").withZone(ZoneId.of("UTC"))
    val apiDateTimeFormatter: DateTimeFormatter
        get() = apiFormatter

    /**
     * Built anew on each access so a change of BaseApplication.locale is picked up.
     */
    val shortDateFormatter: DateTimeFormatter
        get() = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(BaseApplication.locale)

    val shortDateTimeFormatter: DateTimeFormatter
        get() = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(BaseApplication.locale)

    val shortTimeFormatter: DateTimeFormatter
        get() = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(BaseApplication.locale)


    /**
     * Fractional hours become whole minutes truncated toward zero: 1.5 gives 90 minutes, and 0.01
     * gives 0.
     */
    fun addDuration(time: LocalDateTime, durationInHours: Float): LocalDateTime {
        return time.plusMinutes((durationInHours * 60).toLong())
    }

    /**
     * Returns an empty string unless the mode is non-null and has both start and end.
     */
    fun formatRange(mode: QuickMode?): String {
        val start = mode?.start
        val end = mode?.end
        return if (start != null && end != null) {
            shortDateFormatter.format(start) + " - " + shortDateFormatter.format(end)
        } else {
            ""
        }
    }

    fun showDatePicker(
        type: DateTimeUtils.DateType,
        context: Context?,
        startDelegate: ReadWriteProperty<Any?, LocalDateTime?>,
        endDelegate: ReadWriteProperty<Any?, LocalDateTime?>,
        openTimePicker: Boolean
    ) {
        // the time picker is opened at most once after a date was picked
        var shouldOpenTimePicker = openTimePicker
        // Local delegated variables, so every read and write inside the listener goes straight to
        // the caller's properties.
        var startDate: LocalDateTime? by startDelegate
        var endDate: LocalDateTime? by endDelegate
        // Midnight of the current day, taken once when the dialog is built; it both clamps a
        // picked start and sets the picker's lower bound.
        val today = LocalDate.now().atStartOfDay()
        val initialDate = if (type == DateTimeUtils.DateType.START) startDate else endDate
        // Nothing is shown while the field being edited is unset.
        if (initialDate == null) {
            return
        }
        Logger.debug(logTag, "startDate: " + startDate + ", endDate: " + endDate + ", today: " + today + ", initialDate: " + initialDate)


        val datePickerDialog = DatePickerDialog(ThemeUtils.themedContext(context), DatePickerDialog.OnDateSetListener { _, year, month, day ->
            var time = LocalDateTime.of(year, month + 1, day, initialDate.getHour(), initialDate.getMinute(), 0, 0)
            when (type) {
                DateTimeUtils.DateType.START -> {
                    if (time.isBefore(today)) {
                        time = today
                    }
                    startDate = time
                    // If there is no end, or the new start is not before the end, the end becomes
                    // start plus one day. Example: end at 10:00 on day 5 and start picked as 09:00
                    // on day 5 with no time picker gives an end of 09:00 on day 6.
                    if (endDate != null && time.isBefore(endDate)) {
                        if (openTimePicker || time.toLocalDate().isBefore(endDate!!.toLocalDate())) {
                            // the end date is kept when the time picker follows or when it lies on a later day than the start
                        } else {
                            endDate = time.plusDays(1)
                        }
                    } else {
                        endDate = time.plusDays(1)
                    }
                }
                DateTimeUtils.DateType.END -> {
                    // the end must lie after the start
                    val date = startDate ?: LocalDateTime.now()
                    if (!time.isAfter(date)) {
                        time = date.plusDays(1)
                    }
                    endDate = time
                }
            }
            // showTimePicker reads the delegates again, so it opens on the date just written.
            if (shouldOpenTimePicker) {
                shouldOpenTimePicker = false
                showTimePicker(type, context, startDelegate, endDelegate)
            }
        }, initialDate.getYear(), initialDate.getMonthValue() - 1, initialDate.getDayOfMonth())

        // Start may be picked from today to today + 14 days, end from tomorrow to today + 14 days.
        // The limits are turned into millis using the device zone.
        val maxDate: LocalDateTime = today.plusWeeks(2)
        val minDate: LocalDateTime = if (type == DateTimeUtils.DateType.START) today else today.plusDays(1)
        Logger.debug(logTag, "max: $maxDate, min: $minDate")
        // If setting a bound throws, the error is logged and the dialog is still shown, possibly
        // with only the max bound applied.
        try {
            datePickerDialog.getDatePicker().setMaxDate(maxDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
            datePickerDialog.getDatePicker().setMinDate(minDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
        } catch (e: Exception) {
            Logger.error(logTag, e)
        }
        datePickerDialog.show()
    }

    fun showTimePicker(
        type: DateTimeUtils.DateType,
        context: Context?,
        startDelegate: ReadWriteProperty<Any?, LocalDateTime?>,
        endDelegate: ReadWriteProperty<Any?, LocalDateTime?>
    ) {
        var startDate: LocalDateTime? by startDelegate
        var endDate: LocalDateTime? by endDelegate
        val initialDate: LocalDateTime? = if (type === DateTimeUtils.DateType.START) startDate else endDate
        if (initialDate == null) {
            return
        }
        Logger.debug(logTag, "startDate: " + startDate + ", endDate: " + endDate + ", initialDate: " + initialDate)
        // The stored day is kept and only the hour and minute change; the last argument turns on
        // 24-hour display.
        val timePickerDialog = TimePickerDialog(ThemeUtils.themedContext(context), TimePickerDialog.OnTimeSetListener { _, hour, minute ->
            var time = LocalDateTime.of(initialDate.getYear(), initialDate.getMonthValue(), initialDate.getDayOfMonth(), hour, minute, 0, 0)
            when (type) {
                DateTimeUtils.DateType.START -> {
                    startDate = time
                    // An end that is earlier than the new start is moved to one minute after it.
                    if (endDate!!.isBefore(startDate) == true) {
                        endDate = time.plusMinutes(1)
                    }
                }
                DateTimeUtils.DateType.END -> {
                    val start = startDate ?: LocalDateTime.now()
                    // An end that is not after the start becomes start plus one minute; for
                    // example, start 10:00 and a chosen end of 09:30 gives 10:01.
                    if (!time.isAfter(start)) {
                        time = start.plusMinutes(1)
                    }
                    endDate = time
                }
            }
        }, initialDate.getHour(), initialDate.getMinute(), true)
        timePickerDialog.show()
    }

    /**
     * Returns null for null input or for text not in ISO yyyy-MM-dd form; the error is only
     * logged.
     */
    fun parseDate(dateString: String?): LocalDate? {
        var parsed: LocalDate? = null
        if (dateString != null) {
            try {
                parsed = LocalDate.parse(dateString, DateTimeFormatter.ISO_LOCAL_DATE)
            } catch (ignored: Exception) {
                Log.e(logTag, "could not parse date", ignored)
            }
        }
        return parsed
    }

    /**
     * Tries four forms, each only after the one before has thrown: ISO date-time, plain ISO date
     * at midnight, ISO zoned date-time keeping its local fields, and then the API pattern. Only
     * the last failure is logged, and null comes back when every form fails or the input is null.
     */
    fun parseDateTime(dateTimeString: String?): LocalDateTime? {
        var parsed: LocalDateTime? = null
        if (dateTimeString != null) {
            try {
                parsed = LocalDateTime.parse(dateTimeString, DateTimeFormatter.ISO_DATE_TIME)
            } catch (dateTime: Exception) {
                try {
                    parsed = LocalDate.parse(dateTimeString, DateTimeFormatter.ISO_LOCAL_DATE).atStartOfDay()
                } catch (date: Exception) {
                    try {
                        parsed = ZonedDateTime.parse(dateTimeString, DateTimeFormatter.ISO_DATE_TIME).toLocalDateTime()
                    } catch (temporalDateTime: Exception) {
                        try {
                            parsed = LocalDateTime.from(apiFormatter.parse(dateTimeString))
                        } catch (apiTime: Exception) {
                            Log.e(logTag, "could not parse API datetime: $dateTimeString", apiTime)
                        }
                    }
                }
            }
        }
        return parsed
    }

    /**
     * Selects which of the two delegates a picker edits and which clamping rules apply.
     */
    enum class DateType {
        START,
        END
    }
}
