/*
 * Wraps the diagnosis update request as a suspending function object. It awaits diagnosisUpdate
 * and returns its bodiless Response<Unit>.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private class HttpRestApiServiceRequestHvacMessageUpdate3 :
    suspend (FacilityRestInterface) -> Response<Unit> {
    override suspend fun invoke(facilityRestInterface: FacilityRestInterface) =
        facilityRestInterface.diagnosisUpdate()
}
