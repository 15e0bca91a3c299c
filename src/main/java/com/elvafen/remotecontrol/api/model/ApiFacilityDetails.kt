/*
 * Holds a facility's name, time and time zone; the time defaults to null when it is not given.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFacilityDetails(
    val facilityName: String?,
    val facilityTime: String? = null,
    val facilityTimeZone: String?
)
