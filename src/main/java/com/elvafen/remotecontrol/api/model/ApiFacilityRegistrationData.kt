/*
 * Carries the data for registering a facility; every field here is non-null, though the nested
 * details can still hold nulls.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFacilityRegistrationData(
    val serialNumber: String,
    val termsAndConditionsAccepted: Boolean,
    val facilityDetails: ApiFacilityDetails,
    val responsibleCountryCode: String
)
