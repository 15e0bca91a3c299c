/*
 * Wraps the events request as a suspending function object: given a facility Retrofit interface,
 * it awaits getEvents and returns that Response unchanged.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiEventWithErrorNotification
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private class HttpRestApiServiceRequestEvents2 : suspend (FacilityRestInterface) -> Response<List<ApiEventWithErrorNotification>> {
    override suspend fun invoke(facilityRestInterface: FacilityRestInterface) =
        facilityRestInterface.getEvents()
}
