package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

/**
 * Quick veto information which can be activated by the user
 *
 */
data class MultiMaticQuickVeto(
    /** True when veto mode is active */
    val active: Boolean?,

    /** Veto mode setpoint temperature */
    val setpoint_temperature: Float?
)
