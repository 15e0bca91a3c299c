package com.elvafen.android.mobildialog3.utils

import org.threeten.bp.LocalDateTime
import java.util.Locale

/**
 * Arithmetic on the "HH:mm" times of time periods, from "00:00" to "24:00".
 */
object TimePeriodUtils {

    /** Time periods start and end on this raster, in minutes. */
    private const val DEFAULT_SPACE_MINUTES = 10
    private const val MINUTES_PER_DAY = 24 * 60
    private val timePattern = Regex("^([01]\\d|2[0-3]):[0-5]\\d$|^24:00$")

    fun isValidTime(time: String): Boolean = timePattern.matches(time)

    /** "06:30" gives 6.5. */
    fun timeToHours(time: String): Float = toMinutes(time) / 60f

    fun dateTimeToHours(dateTime: LocalDateTime): Float = dateTime.hour + dateTime.minute / 60f

    /** Adds whole hours, at most up to "24:00". */
    fun addHours(time: String, hours: Int): String = fromMinutes(toMinutes(time) + hours * 60)

    /** Moves the time one raster step later (add) or earlier, within the day. */
    fun addOrRemoveDefaultSpaceMinutes(time: String, add: Boolean): String =
        fromMinutes(toMinutes(time) + if (add) DEFAULT_SPACE_MINUTES else -DEFAULT_SPACE_MINUTES)

    private fun toMinutes(time: String): Int {
        val (hours, minutes) = time.split(":").map { it.toInt() }
        return hours * 60 + minutes
    }

    private fun fromMinutes(minutes: Int): String {
        val bounded = minutes.coerceIn(0, MINUTES_PER_DAY)
        return String.format(Locale.ROOT, "%02d:%02d", bounded / 60, bounded % 60)
    }
}
