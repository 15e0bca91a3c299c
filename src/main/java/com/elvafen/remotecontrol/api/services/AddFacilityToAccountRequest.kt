/*
 * A suspending request that registers the given facility through a GeneralRestInterface, built
 * from its serial number, the details and its installed country, and returns the raw response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiFacilityDetails
import com.elvafen.remotecontrol.api.model.ApiFacilityRegistrationData
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import com.elvafen.remotecontrol.model.app.Facility

import retrofit2.Response

internal class AddFacilityToAccountRequest(
        val facility: Facility,
        val details: ApiFacilityDetails) : suspend (GeneralRestInterface) -> Response<Unit> {
    override suspend fun invoke(service: GeneralRestInterface): Response<Unit> {
        // Throws before any call is made when installedCountry is null.
        return service.registerFacility(ApiFacilityRegistrationData(facility.serialNumber, true, details, facility.installedCountry!!))
    }
}
