/*
 * Renames a repeater by sgtin alone, with no module id. The new name is taken from device.name at
 * invoke time and is wrapped in an ApiNameChangeRequest.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiNameChangeRequest
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.model.app.HmipDevice
import retrofit2.Response

internal class SetRepeaterNameCall constructor(
    private val device: HmipDevice
) : suspend (FacilityRestInterface) -> Response<Unit> {

    override suspend fun invoke(api: FacilityRestInterface): Response<Unit> =
        api.setRepeaterName(device.sgtin, ApiNameChangeRequest(device.name))

}
