/*
 * Carries a quick mode name and a duration, and both may be null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class ApiMultiMaticQuickMode (
    val quickmode : String?,
    val duration : Int?
)
