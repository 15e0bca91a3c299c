/*
 * Sends facility details to the REST service. The handler type ensures a successful write also
 * updates the cached selected facility.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.Facility
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.writeFacilityDetailsCoroutine(facility: Facility, callback: FacilityDetailsWriteHandler){
    HttpRestApiService.writeFacilityDetails(facility, callback)
}
