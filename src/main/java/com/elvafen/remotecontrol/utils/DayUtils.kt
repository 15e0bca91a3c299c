package com.elvafen.remotecontrol.utils

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

/**
 * The keys time programs store their days under ("monday" … "sunday") and the time format of
 * their periods ("HH:mm").
 */
object DayUtils {

    /** Day 1 is Monday, 7 is Sunday. */
    fun dayName(day: Int): String = org.threeten.bp.DayOfWeek.of(day).name.lowercase(Locale.ROOT)

    fun dayName(dateTime: LocalDateTime): String = dayName(dateTime.dayOfWeek.value)

    val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
}
