package com.elvafen.remotecontrol.repository

import android.util.Log
import com.elvafen.remotecontrol.enums.FacilityModuleType

suspend fun DemoRepository.selectFacilityModule(type: FacilityModuleType, id: String) {
    Log.d(DemoRepository.TAG, "select facility module of type $type with id $id")
    // The selection is stored by the module DAO and keyed by both type and id.
    facilityModuleDao.selectFacilityModule(type, id)
}
