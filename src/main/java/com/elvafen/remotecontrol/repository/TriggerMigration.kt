package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.model.app.Facility
import kotlinx.coroutines.delay

/**
 * Sets the migration status of the selected facility to FW_UPDATE_STARTING,
 * invokes the callback and after 5 seconds sets the status to FW_UPDATE_IN_PROGRESS.
 **/
suspend fun DemoRepository.triggerMigration(
    callback: (() -> Any)?
) {
    val selectedFacility: Facility? = facilityDao.loadSelectedFacility()
    // Without a selected facility or serial number, nothing is written and the callback is never
    // invoked.
    if (selectedFacility != null) {
        //act only if a facility is selected
        selectedFacility.serialNumber?.let {
            //trigger firmware update for the given facility
            facilityDao.setMigrationStatus(it, MigrationStatus.FW_UPDATE_STARTING) // start firmware update
            // The callback runs before the five-second wait, so the caller sees FW_UPDATE_STARTING
            // before the status moves on.
            callback?.invoke()
            delay(5000) // wait a moment
            facilityDao.setMigrationStatus(it, MigrationStatus.FW_UPDATE_IN_PROGRESS) // change status
        }
    }
}
