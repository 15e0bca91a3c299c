/*
 * stores the module through its dao, then mirrors its show-current-temperature flag into permanent
 * data for the selected facility
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.model.app.FacilityModule

suspend fun setShowCurrentTemperatureUpdate (module: FacilityModule) {
    DefaultRepository.facilityModuleDao.update (module)

    val selectedFacility = DefaultRepository.facilityDao.loadSelectedFacility()
    // skipped when no facility is selected
    selectedFacility?.let {
        DefaultRepository.permanentFacilityModuleDataDao.setShowCurrentTemperature (
            it.serialNumber, module.type, module.id, module.showCurrentTemperature)
    }
}
