/*
 * Binds a device id to the trust request, so a caller holding only the facility API can later run
 * it as a suspend function and receive the raw Response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private class HttpRestApiServiceTrustDevice3 constructor(
    private val deviceId: String
) : suspend (FacilityRestInterface) -> Response<Unit> {

    override suspend fun invoke(api: FacilityRestInterface): Response<Unit> =
        api.trustDevice(deviceId)

}
