package com.elvafen.remotecontrol.repository

import android.util.Log
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.model.app.Facility

internal suspend fun selectFacilityCoroutine(facilityId: String, callback: (Boolean) -> Any) {
    var selectedFacility = DefaultRepository.facilityDao.loadFacility(facilityId)

    // A missing facility (one just added) is looked for in the reloaded list, stored with it as
    // the selected one. Selection still goes ahead if the list doesn't hold it, with a null type.
    if (selectedFacility == null) {
        Log.e(DefaultRepository.tag, "could not find facility to select")
        var loaded: List<Facility>? = null
        HttpRestApiService.requestAvailableFacilities({ it.also { list -> loaded = list } }, DefaultRepository.facilityDao::loadFacilities)
        loaded?.let { facilities ->
            DefaultRepository.facilityDao.updateAllFacilities(facilities.onEach { it.isSelected = it.serialNumber == facilityId })
        }
        selectedFacility = DefaultRepository.facilityDao.loadFacility(facilityId)
    }
    Logger.error(DefaultRepository.tag, "selecting Facility $facilityId")
    DefaultRepository.facilityDao.selectFacility(facilityId)
    // Modules belong to the previous facility, so they are cleared before polling restarts.
    DefaultRepository.facilityModuleDao.deleteAll()
    HttpRestApiService.setFacility(facilityId, selectedFacility?.type, callback)
    PollingBackgroundManager.restartPolling()
}

/**
 * The callback always receives true, even if no facility matches the serial number.
 */
suspend fun DemoRepository.selectFacility(serialNumber: String, callback: ((Boolean) -> Any)?) {
    // select requested facility by its serial number
    facilityDao.selectFacility(serialNumber)

    // delete existing modules from DB.
    facilityModuleDao.deleteAll()

    // get selected facility and request modules for it.
    val selectedFacility: Facility? = facilityDao.loadSelectedFacility()
    // Modules were already deleted above, so with no selected facility the module table stays
    // empty.
    if (selectedFacility != null) {
        val facilityModuleList = filterModulesByType(selectedFacility)
        facilityModuleDao.saveAll(facilityModuleList)
    }

    // return success to the caller, even if selectedFacility is null.
    callback?.invoke(true)
}
