package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.FacilityModuleType

/**
 * Stores which module of this type is selected. No network call is made.
 */
internal suspend fun selectFacilityModule(type: FacilityModuleType, id: String) {
    DefaultRepository.facilityModuleDao.selectFacilityModule(type, id)
}
