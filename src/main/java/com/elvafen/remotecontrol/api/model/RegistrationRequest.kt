/*
 * Groups account settings, account locale and facility registration data into one request.
 */
package com.elvafen.remotecontrol.api.model

data class RegistrationRequest(
    val accountSettings: AccountSettings,
    val accountLocale: ApiAccountLocale,
    val associatedFacility: ApiFacilityRegistrationData
)
