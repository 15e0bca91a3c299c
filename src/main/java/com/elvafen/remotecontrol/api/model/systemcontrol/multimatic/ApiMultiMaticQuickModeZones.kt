/*
 * Matches the quick mode shape, but here the mode string cannot be null and only the duration may
 * be.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class ApiMultiMaticQuickModeZones (
    val quickmode : String,
    val duration : Int?
)
