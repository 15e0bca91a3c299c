/*
 * Pairs a named time program with the facility serial and module type it belongs to; the module id
 * and program can be reassigned later.
 */
package com.elvafen.remotecontrol.model.app

import com.elvafen.remotecontrol.enums.FacilityModuleType

data class TimeProgramTemplate(
    val facilitySerial: String,
    val name: String,
    val facilityModuleType: FacilityModuleType,
    var facilityModuleId: String,
    var timeProgram: TimeProgram
)
