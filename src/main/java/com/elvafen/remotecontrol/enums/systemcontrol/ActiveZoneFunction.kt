package com.elvafen.remotecontrol.enums.systemcontrol

/**
 * Function a zone is currently active for, taken from the zone property 'activeZoneFunction'.
 */
enum class ActiveZoneFunction {
    /**
     * Declaration order sets each constant's ordinal; reordering changes ordinal values and
     * comparisons.
     */
    HEATING,
    COOLING,
    DHW,
    STANDBY
}
