/*
 * Mutable per-module settings identified by facility serial number, module type and id, with a
 * sort index that defaults to 0.
 */
package com.elvafen.remotecontrol.model.app

import com.elvafen.remotecontrol.enums.FacilityModuleType

data class PermanentFacilityModuleData(
    var facilitySerialNumber: String,
    var moduleType: FacilityModuleType,
    var moduleId: String,
    var sortationIndex: Int = 0,
    var showCurrentTemperature: Boolean? = null
)
