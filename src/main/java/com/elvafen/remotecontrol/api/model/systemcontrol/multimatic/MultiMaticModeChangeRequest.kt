package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

/**
 * Mode change request
 *
 */
data class MultiMaticModeChangeRequest(
    /** New mode */
    val mode: String
)
