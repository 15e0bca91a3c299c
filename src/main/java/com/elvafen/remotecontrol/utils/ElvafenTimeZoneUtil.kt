package com.elvafen.remotecontrol.utils

import org.threeten.bp.ZoneId

/**
 * The time zones a facility can be set to, as area ("Europe") and location ("Berlin") of the
 * zone id "Europe/Berlin".
 */
object ElvafenTimeZoneUtil {

    private val areas = listOf("Africa", "America", "Antarctica", "Asia", "Atlantic", "Australia", "Europe", "Indian", "Pacific")

    /** Area to its locations, both sorted. */
    val timezones: Map<String, List<String>> = ZoneId.getAvailableZoneIds()
        .filter { it.substringBefore('/') in areas && it.contains('/') }
        .groupBy({ it.substringBefore('/') }, { it.substringAfter('/') })
        .mapValues { it.value.sorted() }
        .toSortedMap()

    fun getAreaOf(timeZone: String?): String? = timeZone?.substringBefore('/', "")?.ifEmpty { null }

    fun getLocationOf(timeZone: String?): String? = timeZone?.substringAfter('/', "")?.ifEmpty { null }

    /** Null unless both parts are given. */
    fun getTimeZoneOf(area: String?, location: String?): String? =
        if (area != null && location != null) "$area/$location" else null
}
