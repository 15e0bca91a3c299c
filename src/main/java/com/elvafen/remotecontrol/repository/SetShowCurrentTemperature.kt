/*
 * Saves the passed module through facilityModuleDao.update, with no callback or result.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.model.app.FacilityModule

suspend fun DemoRepository.setShowCurrentTemperature(facilityModule: FacilityModule) {
    facilityModuleDao.update(facilityModule)
}
