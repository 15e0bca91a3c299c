package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiCreateRoomRequest
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.IconId
import retrofit2.Response

/**
 * Sends the device's sgtin together with the module's name and icon. A null name is sent as an
 * empty string, and a null icon defaults to LIVING_ROOM. The Unit body carries nothing beyond the
 * HTTP status.
 */
class RequestCreateRoomRequest(
    private val device: HmipDevice,
    private val module: FacilityModule,
) {

    /**
     * Executes the installation of a room via the provided [FacilityRestInterface].
     *
     * This function sends a request to create a room with the specified device,
     * name, and icon identifier. The result is returned as a [retrofit2.Response].
     *
     * @param restInterface The [FacilityRestInterface] instance responsible for
     *                      executing the network request.
     * @return A [retrofit2.Response] containing the result of the operation. The
     *         response contains a [kotlin.Unit] in case of a successful operation.
     */
    suspend operator fun invoke(restInterface: FacilityRestInterface): Response<Unit> = restInterface.installRoom(
        ApiCreateRoomRequest(
            sgtin = device.sgtin,
            name = module.name ?: "",
            iconId = module.iconId?.name ?: IconId.LIVING_ROOM.name
        )
    )

}
