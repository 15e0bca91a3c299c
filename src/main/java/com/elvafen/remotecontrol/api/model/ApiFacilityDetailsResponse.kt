/*
 * Wraps a single facility details object, which may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFacilityDetailsResponse(
    val facilityDetails: ApiFacilityDetails?
)
