/*
 * Wraps the facility settings request as a suspending function object: it awaits
 * getFacilitySettings on the given interface and returns its Response unchanged.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiFacilitiesStorageDefault
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private class HttpRestApiServiceRequestFacilityStorage2 :
    suspend (FacilityRestInterface) -> Response<ApiFacilitiesStorageDefault> {
    override suspend fun invoke(facilityRestInterface: FacilityRestInterface) =
        facilityRestInterface.getFacilitySettings()
}
