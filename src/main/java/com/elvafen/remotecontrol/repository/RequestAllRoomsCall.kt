/*
 * Refreshes all room modules from the server and stores them in the local database. It reads the
 * stored ROOM modules and passes them to requestUpdateAllRooms. On success, a job migrates room
 * temperature settings, replaces the stored rooms and then calls onSuccess. The reasons
 * NO_ROOMS_AVAILABLE and ROOM_BY_ROOM_NOT_SUPPORTED_BY_FACILITY are treated as an empty room list,
 * and any other error, including a null one, calls onFailure.
 */
package com.elvafen.remotecontrol.repository

import android.util.Log
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RequestAllRoomsCall(
    private val onSuccess: (() -> Any?)?,
    private val onFailure: (() -> Any?)?
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        DefaultRepository.facilityModuleDao.getFacilityModulesOfType(FacilityModuleType.ROOM).also { originalRooms ->
            val innerSuccessHandler: (List<FacilityModule>) -> Job = { rooms ->
                PollingBackgroundManager.getScope().launch {
                    DefaultRepository.also { repo ->
                        repo.migrateRoomTemperatureSettings(rooms.toList())
                        repo.facilityModuleDao.updateAllFacilityModulesOfType(FacilityModuleType.ROOM, rooms)
                        Log.d(DefaultRepository.tag, "update database with ${rooms.size} rooms")
                        onSuccess?.let { it() }
                    }
                }
            }
            val innerErrorHandler: (HttpError?) -> Any? = { httpError ->
                when (httpError?.reason) {
                    "NO_ROOMS_AVAILABLE" -> {
                        innerSuccessHandler(emptyList())
                    }
                    "ROOM_BY_ROOM_NOT_SUPPORTED_BY_FACILITY" -> {
                        innerSuccessHandler(emptyList())
                    }
                    else -> {
                        onFailure?.invoke()
                    }
                }
            }
            // If the server returns a null room list, it is turned into an empty list, so it goes
            // through the same success path as an empty response.
            HttpRestApiService.requestUpdateAllRooms(originalRooms, { rooms: List<FacilityModule>? -> innerSuccessHandler(rooms.orEmpty()) }, innerErrorHandler)
        }
    }
}
