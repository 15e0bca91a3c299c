package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

/**
 * Current status of a zone
 *
 */
data class MultiMaticZoneStatus(
    /** The current temperature of the zone */
    val inside_temperature: Float?,

    /** Active function of the zone */
    val active_function: String?,

    /** Name of the zone */
    val name: String?,

    /** Quickveto information */
    val quick_veto: MultiMaticQuickVeto?,

    /** Operating mode override information */
    val quickmode: ApiMultiMaticQuickMode?,

    /** True when zone is activated */
    val enabled: Boolean?
)
