/*
 * Fetches the complete energy-management data through the facility REST interface and returns the
 * wrapped Retrofit response unchanged, under an EEBUS settings name.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiEMStrategiesResponse
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface

import retrofit2.Response

internal suspend fun FacilityRestInterface.getEebusSettingsInfo(): Response<ApiResponse<ApiEMStrategiesResponse>> =
    getEnergyManagementComplete()
