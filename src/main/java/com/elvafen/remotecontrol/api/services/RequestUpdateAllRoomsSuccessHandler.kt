/*
 * Converts server room info into facility modules and passes the list to the result callback.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.RoomInfoConverter
import com.elvafen.remotecontrol.api.model.ApiRoomInfoArray
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule

internal class RequestUpdateAllRoomsSuccessHandler(
    private val onResult: (List<FacilityModule>) -> Any?,
    private val modules: List<FacilityModule>?
) {

    suspend fun invokeWithRoomInfo(
        roomInfoArray: ApiRoomInfoArray?,
        syncStates: List<ApiSyncState>,
    ) {
        onResult(
            roomInfoArray?.rooms?.map { roomInfo -> RoomInfoConverter.convert(
                modules?.find { module -> module.id == roomInfo.roomIndex.toString() && module.type == FacilityModuleType.ROOM },
                roomInfo,
                syncStates
            )} ?: emptyList()
        )
    }
}
