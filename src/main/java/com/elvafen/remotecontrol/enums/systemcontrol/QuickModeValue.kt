/*
 * Nine constants, one per quick mode from QUICK_VETO to SYSTEM_OFF, with no data attached.
 */
package com.elvafen.remotecontrol.enums.systemcontrol

/**
 * Values of the property 'quickMode'.
 */

enum class QuickModeValue {
    QUICK_VETO,
    AWAY,
    HOTWATER_BOOST,
    VENTILATION_BOOST,
    COOLING_FOR_X_DAYS,
    ONE_DAY_AWAY,
    ONE_DAY_AT_HOME,
    PARTY,
    SYSTEM_OFF
}
