package com.elvafen.remotecontrol.utils

import com.elvafen.remotecontrol.api.converter.ConverterUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

/**
 * Dates as the API takes them, and as the screens show them.
 */
object DateFormatter {

    /**
     * The API's date (yyyy-MM-dd); with time, the short local date and time the screens show.
     */
    fun format(date: LocalDateTime, withTime: Boolean = false): String =
        if (withTime) DateTimeUtils.shortDateTimeFormatter.format(date) else formatDate(date)

    fun formatDate(date: LocalDateTime): String = DateTimeFormatter.ISO_LOCAL_DATE.format(date)

    /**
     * The API's local date-time, as the converters read it back, e.g. 2020-01-01T00:00:00.
     */
    fun formatTimestamp(date: LocalDateTime): String = ConverterUtils.convertDateTime(date)

    fun formatForAway(date: LocalDateTime): String = formatTimestamp(date)

    /**
     * Whole days from today to the given date; null for no date.
     */
    fun daysUntil(date: LocalDateTime?): Int? =
        date?.let { ChronoUnit.DAYS.between(LocalDate.now(), it.toLocalDate()).toInt() }
}
