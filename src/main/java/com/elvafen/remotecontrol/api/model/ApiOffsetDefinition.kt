/*
 * Groups nullable min, max and stepsize integers, and any one of them may be absent.
 */
package com.elvafen.remotecontrol.api.model

data class ApiOffsetDefinition(
    val min: Int?,
    val max: Int?,
    val stepsize: Int?
)
