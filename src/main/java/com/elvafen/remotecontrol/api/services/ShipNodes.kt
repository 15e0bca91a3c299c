/*
 * Lists the available ship nodes through the facility REST interface and returns the wrapped list
 * response unchanged, for the caller to unwrap.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiShipDevice
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface

import retrofit2.Response

internal suspend fun FacilityRestInterface.loadShipNodes(): Response<ApiResponse<List<ApiShipDevice>>> =
    getAvailableShipNodes()
