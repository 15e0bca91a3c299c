/*
 * Fetches the facility migration status through the given REST interface and returns the raw
 * Retrofit response, so the caller checks the status and unwraps the body.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.MigrationStatusWrapper
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private suspend fun requestMigrationStatus(
    facilityInterface: FacilityRestInterface,
): Response<ApiResponse<MigrationStatusWrapper>> {
    return facilityInterface.migrationStatus()
}
