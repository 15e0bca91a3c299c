/*
 * Asks the server to install a device into a facility module. The module id is converted to an
 * Int, and the device's SGTIN is wrapped in an add-device request. The Retrofit response is
 * returned as is, without a status check.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiAddDeviceRequest
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import retrofit2.Response

suspend fun installDeviceRequest(
        fri: FacilityRestInterface,
        module: FacilityModule,
        device: HmipDevice
): Response<Unit> {
    val id = module.id.toInt()
    val sgtin = ApiAddDeviceRequest(device.sgtin)
    return fri.installDevice(id, sgtin)
}
