/*
 * Builds the rename request for one device in a facility module. The constructor only captures the
 * module and the device; nothing is sent until invoke runs against a FacilityRestInterface.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiNameChangeRequest
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import retrofit2.Response

internal class SetHmipDeviceNameCall constructor(
    private val module: FacilityModule,
    private val device: HmipDevice
) : suspend (FacilityRestInterface) -> Response<Unit> {

    /**
     * The module id is passed as an Int, the device is addressed by its sgtin, and the name is
     * read from device.name when invoke runs, not when the call is built.
     */
    override suspend fun invoke(api: FacilityRestInterface): Response<Unit> =
        api.setDeviceName(module.id.toInt(), device.sgtin, ApiNameChangeRequest(device.name))

}
