/*
 * Wraps a list of facilities, and the list itself may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFacilityArray(
    val facilitiesList: List<ApiFacility>?
)
