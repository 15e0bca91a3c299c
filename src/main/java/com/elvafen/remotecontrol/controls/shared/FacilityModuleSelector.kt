package com.elvafen.remotecontrol.controls.shared

import com.elvafen.remotecontrol.enums.FacilityModuleCapabilities
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SetpointType

/**
 * What a type of facility module offers on the screens: the kind and range of its setpoint and
 * its optional features (rooms can be renamed, locked, deleted, given an icon and have a settings
 * page).
 */
class FacilityModuleSelector(val type: FacilityModuleType) {

    val setpointType: SetpointType = type.setpointType

    val minValue: Float = when (type) {
        FacilityModuleType.MULTIMATIC_COOLING_ZONE, FacilityModuleType.SENSO_COOLING_ZONE -> 15f
        FacilityModuleType.DHW -> 35f
        FacilityModuleType.VENTILATION, FacilityModuleType.CIRCULATION -> 1f
        else -> 5f
    }

    val maxValue: Float = when (type) {
        FacilityModuleType.DHW -> 70f
        FacilityModuleType.VENTILATION, FacilityModuleType.CIRCULATION -> 6f
        else -> 30f
    }

    /** Temperatures of rooms and zones move in half degrees, levels and hot water in whole steps. */
    val step: Float = if (type.setpointType == SetpointType.TEMPERATURE) 0.5f else 1f

    private val capabilities: Set<FacilityModuleCapabilities> =
        if (type == FacilityModuleType.ROOM) FacilityModuleCapabilities.values().toSet() else emptySet()

    fun hasCapability(capability: FacilityModuleCapabilities): Boolean = capability in capabilities

    companion object {
        val selectorsByType: Map<FacilityModuleType, FacilityModuleSelector> =
            FacilityModuleType.values().associateWith { FacilityModuleSelector(it) }
    }
}
