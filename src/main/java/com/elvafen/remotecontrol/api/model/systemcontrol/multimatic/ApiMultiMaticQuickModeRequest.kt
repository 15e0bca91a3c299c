/*
 * Wraps a quick mode in a field that cannot be null, so a request always carries one.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class ApiMultiMaticQuickModeRequest (
    val quickmode : ApiMultiMaticQuickMode
)
