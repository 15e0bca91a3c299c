/*
 * Concrete facility module kinds, each paired with a coarser SimpleFacilityModuleType and the
 * SetpointType it is set by.
 */
package com.elvafen.remotecontrol.enums

/**
 * For example DHW maps to HOUSE and LEVEL, while every heating or cooling zone maps to ZONE and
 * TEMPERATURE, so code can group zones without listing each system's variants.
 */
enum class FacilityModuleType(val simpleType: SimpleFacilityModuleType, val setpointType: SetpointType) {
    ROOM(SimpleFacilityModuleType.ROOM,SetpointType.TEMPERATURE),
    MULTIMATIC_HEATING_ZONE(SimpleFacilityModuleType.ZONE,SetpointType.TEMPERATURE),
    MULTIMATIC_COOLING_ZONE(SimpleFacilityModuleType.ZONE,SetpointType.TEMPERATURE),
    SENSO_HEATING_ZONE(SimpleFacilityModuleType.ZONE,SetpointType.TEMPERATURE),
    SENSO_COOLING_ZONE(SimpleFacilityModuleType.ZONE,SetpointType.TEMPERATURE),
    DHW(SimpleFacilityModuleType.HOUSE,SetpointType.LEVEL),
    CIRCULATION(SimpleFacilityModuleType.HOUSE,SetpointType.LEVEL),
    VENTILATION(SimpleFacilityModuleType.HOUSE,SetpointType.LEVEL);
}
