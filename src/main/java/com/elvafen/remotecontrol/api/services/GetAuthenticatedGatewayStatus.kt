/*
 * Fetches the facility status through getFacilityStatus and returns the Retrofit response with its
 * ApiResponse wrapper intact, so callers can check the status before they unwrap it.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiFacilityStatus
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface

import retrofit2.Response

internal suspend fun getAuthenticatedGatewayStatus(
        facilityApi: FacilityRestInterface
): Response<ApiResponse<ApiFacilityStatus>> =
        facilityApi.getFacilityStatus()
