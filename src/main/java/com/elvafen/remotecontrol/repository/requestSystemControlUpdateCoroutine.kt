/*
 * Asks the REST service to update system control for the selected facility. The call is chosen by
 * the facility's controller type, and a non-null response and its sync states go to the matching
 * repository handler.
 */
package com.elvafen.remotecontrol.repository

import android.util.Log
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.utils.LogTags
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.requestSystemControlUpdateCoroutine() {
    val repository = DefaultRepository
    val selectedFacility = repository.facilityDao.loadSelectedFacility()
    // When no facility is selected, the type is null and the else branch runs, which only logs a
    // warning.
    when (selectedFacility?.type) {
        SystemcontrollerType.SENSO ->
            HttpRestApiService.requestUpdateSystemControlSenso { response, syncStates -> response?.let { DefaultRepository.tliCompleteHandler(it, syncStates) } }
        SystemcontrollerType.MULTIMATIC ->
            HttpRestApiService.requestUpdateSystemControlMultiMatic { response, syncStates -> response?.let { DefaultRepository.multiMaticCompleteHandler(it, syncStates) } }
        else -> Log.w(LogTags.getTag(this), "cannot request system control for type controller type '${selectedFacility?.type}'")
    }
}
