/*
 * Marks the selected facility's migration as postponed; without a selected facility, nothing is
 * written and onSuccess never runs.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.MigrationStatus

suspend fun DemoRepository.postponeMigration(onSuccess: (() -> Any?)?) {
    facilityDao.loadSelectedFacility()?.serialNumber?.let {
        facilityDao.setMigrationStatus(it, MigrationStatus.POSTPONED)
        onSuccess?.invoke()
    }
}
