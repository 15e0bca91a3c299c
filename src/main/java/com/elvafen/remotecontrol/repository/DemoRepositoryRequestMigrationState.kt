/*
 * Passes the selected facility's migration status to onSuccess, or calls onInit when no status is
 * found.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.MigrationStatus

suspend fun DemoRepository.requestMigrationState(
    onInit: (() -> Any?)?,
    onSuccess: ((MigrationStatus) -> Any?)?
) {
    val response =
        facilityDao.loadSelectedFacility()?.migrationStatus?.let { onSuccess?.invoke(it) }
    // response holds what onSuccess returns, so onInit also runs when onSuccess is null or returns
    // null, even if a status is stored.
    if (response == null) {
        onInit?.invoke()
    }
}
