/*
 * Pairs a controlling entity's name with a link, and both may be null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

import com.elvafen.remotecontrol.api.model.ApiLink

data class ApiMultiMaticControlledByContainer (
    val name : String?,
    val link : ApiLink?
)
