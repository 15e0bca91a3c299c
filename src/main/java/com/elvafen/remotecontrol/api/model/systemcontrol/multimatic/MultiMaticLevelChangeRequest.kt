package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

/**
 * Level change request
 *
 */
data class MultiMaticLevelChangeRequest(
    /** Level to set the fan entity to */
    val level: Int
)
