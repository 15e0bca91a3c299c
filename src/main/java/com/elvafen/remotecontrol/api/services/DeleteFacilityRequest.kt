/*
 * A stateless suspending request that calls uninstallFacility and returns its bodiless response
 * unchanged.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface

import retrofit2.Response

internal class DeleteFacilityRequest : suspend (FacilityRestInterface) -> Response<Unit> {
    override suspend fun invoke(service: FacilityRestInterface): Response<Unit> {
        return service.uninstallFacility()
    }
}
