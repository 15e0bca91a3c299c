/*
 * Builds two lookup arrays once, on first use of the object: a caller indexes one with an enum
 * constant's ordinal and branches on the number it gets back.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SystemcontrollerType

/**
 * Branch numbers of the `when` blocks in HttpRestApiService.cancelQuickMode, indexed by the enum
 * constant's ordinal; 0 means no branch.
 */
object SwitchMapHolder {

    /**
     * For example, facilityModuleTypeMap[FacilityModuleType.DHW.ordinal] gives 6.
     */
    val facilityModuleTypeMap = IntArray(FacilityModuleType.values().size).apply {
        this[FacilityModuleType.MULTIMATIC_HEATING_ZONE.ordinal] = 1
        this[FacilityModuleType.MULTIMATIC_COOLING_ZONE.ordinal] = 2
        this[FacilityModuleType.ROOM.ordinal] = 3
        this[FacilityModuleType.SENSO_HEATING_ZONE.ordinal] = 4
        this[FacilityModuleType.SENSO_COOLING_ZONE.ordinal] = 5
        this[FacilityModuleType.DHW.ordinal] = 6
        this[FacilityModuleType.CIRCULATION.ordinal] = 7
        this[FacilityModuleType.VENTILATION.ordinal] = 8
    }

    /**
     * Sized by the enum's constant count, so every ordinal is in range; constants other than SENSO
     * and MULTIMATIC keep IntArray's 0.
     */
    val systemControllerTypeMap = IntArray(SystemcontrollerType.values().size).apply {
        this[SystemcontrollerType.SENSO.ordinal] = 1
        this[SystemcontrollerType.MULTIMATIC.ordinal] = 2
    }
}
