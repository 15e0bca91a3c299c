/*
 * Fetches the facility user list through getAllFacilityUsers and returns the Retrofit response
 * with its ApiResponse wrapper intact, so callers can check the status before they unwrap it.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.account.AdditionalUser
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface

import retrofit2.Response

internal suspend fun getAdditionalUsers(
        facilityApi: FacilityRestInterface
): Response<ApiResponse<List<AdditionalUser>>> =
        facilityApi.getAllFacilityUsers()
