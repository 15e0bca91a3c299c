/*
 * Requests the public facility status for a gateway serial number through the general REST
 * interface and returns the wrapped Retrofit response unchanged.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiFacilityStatus
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface

import retrofit2.Response

internal suspend fun GeneralRestInterface.loadPublicGatewayStatus(serialNumber: String): Response<ApiResponse<ApiFacilityStatus>> =
    getPublicStatus(serialNumber)
