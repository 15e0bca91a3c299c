/*
 * Fetches all repeaters through the facility REST interface and returns the raw Retrofit response
 * for the caller to check and unwrap.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiHmipDevice
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

private suspend fun requestRepeaters(facilityInterface: FacilityRestInterface): Response<ApiResponse<List<ApiHmipDevice>>> {
    return facilityInterface.getAllRepeaters()
}
