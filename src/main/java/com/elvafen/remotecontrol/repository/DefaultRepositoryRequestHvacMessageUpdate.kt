package com.elvafen.remotecontrol.repository

import android.util.Log
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.utils.LogTags
import kotlinx.coroutines.CoroutineScope

/**
 * Method to trigger a specific hvac message update.
 * On success, the sync state of the selected facility is set to the PENDING state.
 * On error, the method just logs the exception.
 *
 * @see HttpRestApiService.requestHvacMessageUpdate
 */
suspend fun CoroutineScope.requestHvacMessageUpdateCoroutine() =
		
		DefaultRepository.getSelectedFacility()?.let {
			
			// With no selected facility, nothing is requested and the result is null. Inside the
			// error lambda, it is the error, not the facility.
			HttpRestApiService.requestHvacMessageUpdate(
					{ DefaultRepository.facilityDao.setHvacMessageSyncState(it.serialNumber, SyncState.PENDING) },
					{ Log.e(LogTags.getTag(this), "could not request HAVC message update: $it") }
			)
		}
