/*
 * Builds and sends a repeater install request for one HmipDevice, fixed at construction. Invoking
 * it with a facility interface awaits installRepeater and returns the bodiless Response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiDeviceRegisterRequest
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.model.app.HmipDevice
import retrofit2.Response

internal class RequestInstallRepeaterCall(
    private val device: HmipDevice
) : suspend (FacilityRestInterface) -> Response<Unit> {
    override suspend fun invoke(facilityRestInterface: FacilityRestInterface) =
        ApiDeviceRegisterRequest(device.sgtin).let {
            facilityRestInterface.installRepeater(it)
        }
}
