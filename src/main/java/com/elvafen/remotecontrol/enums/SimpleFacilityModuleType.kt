/*
 * Coarse grouping into room, zone and house that FacilityModuleType maps each concrete module kind
 * onto.
 */
package com.elvafen.remotecontrol.enums

enum class SimpleFacilityModuleType {
    ROOM, ZONE, HOUSE
}
