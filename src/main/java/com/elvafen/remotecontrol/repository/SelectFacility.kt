package com.elvafen.remotecontrol.repository

import android.util.Log
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.utils.Logger

internal suspend fun selectFacility(facilityId: String, callback: (Boolean) -> Any) {
    val selectedFacility = DefaultRepository.facilityDao.loadFacility(facilityId)

    // A missing facility only triggers a refresh of the list. Selection still goes ahead, with a
    // null type.
    if (selectedFacility == null) {
        Log.e(DefaultRepository.TAG, "could not find facility to select")
        DefaultRepository.requestAvailableFacilities()
    }
    Logger.e(DefaultRepository.TAG, "selecting Facility $facilityId")
    DefaultRepository.facilityDao.selectFacility(facilityId)
    // Modules belong to the previous facility, so they are cleared before polling restarts.
    DefaultRepository.facilityModuleDao.deleteAll()
    DefaultRepository.systemControlStatusHandler.reset()
    HttpRestApiService.setFacility(facilityId, selectedFacility?.type, callback)
    PollingBackgroundManager.restartPolling()
}
