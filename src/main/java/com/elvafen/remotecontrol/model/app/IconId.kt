/*
 * Lists module icon choices: mostly room kinds, plus CUSTOM, HOTWATER, VENTILATION and
 * CIRCULATION.
 */
package com.elvafen.remotecontrol.model.app

/**
 * Enum for module icons.
 */
enum class IconId {
    LIVING_ROOM,
    BEDROOM,
    CHILDREN_ROOM,
    OFFICE,
    KITCHEN,
    DINING_ROOM,
    WC,
    BATHROOM,
    TECHNICAL_ROOM,
    GARAGE,
    HOBBY_ROOM,
    CUSTOM,
    HOTWATER,
    VENTILATION,
    CIRCULATION
}
