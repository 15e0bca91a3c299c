package com.elvafen.remotecontrol.repository

import androidx.room.withTransaction
import com.elvafen.remotecontrol.api.converter.FacilityDetailsConverter
import com.elvafen.remotecontrol.api.model.ApiFacilityDetailsResponse
import com.elvafen.remotecontrol.database.AppDatabase

/**
 * Merges the response's details into the selected facility and saves it back, in one transaction:
 * a write of another answer meanwhile is not undone.
 */
internal suspend fun applyFacilityDetails(response: ApiFacilityDetailsResponse) {
    val details = response.facilityDetails
    // A response without details leaves the stored facility untouched.
    if (details == null) {
        return
    }
    AppDatabase.getInstance().withTransaction {
        val facility = FacilityDetailsConverter.applyDetails(DefaultRepository.facilityDao.loadSelectedFacility(), details)
        facility?.let { DefaultRepository.facilityDao.update(it) }
    }
}
