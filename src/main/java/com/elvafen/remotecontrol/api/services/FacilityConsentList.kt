/*
 * Loads the facility consent list through the facility REST interface and returns the wrapped
 * Retrofit response unchanged, for the caller to check and unwrap.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.FacilityConsentResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface

import retrofit2.Response

internal suspend fun FacilityRestInterface.loadFacilityConsentList(): Response<ApiResponse<FacilityConsentResponse>> =
    getConsentList()
