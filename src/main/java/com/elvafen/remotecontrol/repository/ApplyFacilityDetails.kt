package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.converter.FacilityDetailsConverter
import com.elvafen.remotecontrol.api.model.ApiFacilityDetailsResponse

/**
 * Merges the response's details into the selected facility and saves it back.
 */
internal suspend fun applyFacilityDetails(response: ApiFacilityDetailsResponse) {
    val details = response.facilityDetails
    // A response without details leaves the stored facility untouched.
    if (details == null) {
        return
    }
    val facility = FacilityDetailsConverter.applyDetails(DefaultRepository.facilityDao.loadSelectedFacility(), details)
    facility?.let { DefaultRepository.facilityDao.update(it) }
}
