/*
 * Supplies the request step for triggering a migration: given the facility API, it suspends on
 * triggerMigration and returns the raw Response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private class HttpRestApiServiceTriggerMigration3 : suspend (FacilityRestInterface) -> Response<Unit> {

    override suspend fun invoke(api: FacilityRestInterface): Response<Unit> = api.triggerMigration()

}
