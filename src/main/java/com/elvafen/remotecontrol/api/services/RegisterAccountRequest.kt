/*
 * Registers a new account by bundling the settings, locale and facility data into one registration
 * request and sending it through the general REST interface.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.AccountSettings
import com.elvafen.remotecontrol.api.model.ApiAccountLocale
import com.elvafen.remotecontrol.api.model.ApiFacilityRegistrationData
import com.elvafen.remotecontrol.api.model.RegistrationRequest
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

suspend fun registerAccountRequest(
        gri: GeneralRestInterface,
        newSettings: AccountSettings,
        accountLocale: ApiAccountLocale,
        facilityData: ApiFacilityRegistrationData
): Response<Unit> {
    val registrationRequest = RegistrationRequest(newSettings, accountLocale, facilityData)
    // The Retrofit response is returned without any status check, so callers must inspect it.
    return gri.registerAccount(registrationRequest)
}
