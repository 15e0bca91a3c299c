package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.model.app.Facility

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
        val facilityModuleList = getFacilityModules(selectedFacility)
        facilityModuleDao.updateAllFacilityModules(facilityModuleList)
    }

    // return success to the caller, even if selectedFacility is null.
    callback?.invoke(true)
}
