/*
 * Sets the selected facility's hot water and circulation availability from a storage answer in one
 * database transaction, writing the facility module rows and the facility itself.
 */
package com.elvafen.remotecontrol.repository

import androidx.room.withTransaction
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.api.model.ApiFacilitiesStorageDefault
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.model.app.Facility

internal suspend fun handleFacilityStorage(errorCallback: ((HttpError?) -> Any?)?, facilitiesStorageResponse: ApiFacilitiesStorageDefault?, successCallback: ((Facility?) -> Any?)?) =
    // one transaction from read to write: a write of another answer meanwhile is not undone
    AppDatabase.getInstance().withTransaction {
    val facility = DefaultRepository.facilityDao.loadSelectedFacility()
    if (facility != null) {
        // Anything other than an explicit "NO" counts as available
        facility.isDhwAvailable = "NO" != facilitiesStorageResponse?.is_dhw_available
        // A null response leaves both flags true, since null is not "NO".
        facility.isCirculationAvailable = "NO" != facilitiesStorageResponse?.is_circulation_pump_available
        // Runs inside the transaction before either write, so the callback sees the new flags
        // before they are saved.
        successCallback?.invoke(facility)
        DefaultRepository.facilityModuleDao.updateDhwAndCirculationAvailability(
            facility.isDhwAvailable,
            facility.isCirculationAvailable)
        DefaultRepository.facilityDao.update(facility)
        return@withTransaction
    }
    // Reached only when no facility is selected: nothing is written and the error callback gets
    // null.
    errorCallback?.invoke(null)
    }
