/*
 * Fetches all rooms of the facility through the facility REST interface, returning the raw
 * Retrofit response without checking its status.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiRoomInfoArray
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

internal suspend fun FacilityRestInterface.requestAllRooms(): Response<ApiResponse<ApiRoomInfoArray>> {
    return getAllRooms()
}
