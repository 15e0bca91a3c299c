/*
 * Looks up the gateway type for a serial number through the general REST interface;
 * GatewayTypeSuccessHandler can then read the type from the unwrapped response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiGatewayTypeResponse
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface

import retrofit2.Response

internal suspend fun GeneralRestInterface.loadGatewayType(serialNumber: String): Response<ApiResponse<ApiGatewayTypeResponse>> =
    getGatewayType(serialNumber)
