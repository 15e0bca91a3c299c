/*
 * Marks a facility module, found by type and id, as selected through the module DAO for both the
 * live and the demo repository; the demo one also logs it.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.FacilityModuleType
import android.util.Log

internal suspend fun selectFacilityModuleCoroutine(type: FacilityModuleType, id: String) {
    DefaultRepository.facilityModuleDao.selectFacilityModule(type, id)
}

suspend fun DemoRepository.selectFacilityModule(type: FacilityModuleType, id: String) {
    Log.d(DemoRepository.tag, "select facility module of type $type with id $id")
    facilityModuleDao.selectFacilityModule(type, id)
}
