/*
 * Fetches the list of EMF-capable devices through the facility REST interface and returns the raw
 * Retrofit response unchanged.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiEmfCapableDevice
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

suspend fun emfReportsRequest(fri: FacilityRestInterface): Response<ApiResponse<List<ApiEmfCapableDevice>>> {
    return fri.getReports()
}
