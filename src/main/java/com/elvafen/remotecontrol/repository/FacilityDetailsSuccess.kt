/*
 * Handles a successful facility details answer: the save of its details starts in the polling
 * background scope without being awaited, then the callback's result, or null when there is no
 * callback, is returned.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.api.model.ApiFacilityDetailsResponse
import com.elvafen.remotecontrol.api.model.ApiSyncState
import kotlinx.coroutines.launch

internal fun facilityDetailsSuccess(response: ApiFacilityDetailsResponse, syncStates: List<ApiSyncState>, callback: (() -> Any?)?): Any? {
    val pollingBackgroundScope = PollingBackgroundManager.getScope()
    pollingBackgroundScope.launch { applyFacilityDetails(response) }
    return callback?.invoke()
}
