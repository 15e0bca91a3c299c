/*
 * Fetches the OwnShip node device through the facility REST interface and returns the wrapped
 * Retrofit response unchanged.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiOwnShipDevice
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface

import retrofit2.Response

internal suspend fun FacilityRestInterface.loadOwnShipNode(): Response<ApiResponse<ApiOwnShipDevice>> =
    getOwnShipNode()
