/*
 * A stateless suspending request that asks the FacilityRestInterface for a new migration token and
 * returns the wrapped response, leaving status checks and unwrapping to the caller.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.MigrationTokenWrapper
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface

import retrofit2.Response

internal class CreateNewMigrationTokenRequest : suspend (FacilityRestInterface) -> Response<ApiResponse<MigrationTokenWrapper>> {
    override suspend fun invoke(service: FacilityRestInterface): Response<ApiResponse<MigrationTokenWrapper>> {
        return service.getNewMigrationToken()
    }
}
