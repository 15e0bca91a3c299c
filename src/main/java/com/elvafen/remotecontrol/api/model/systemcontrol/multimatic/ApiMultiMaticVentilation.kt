/*
 * Pairs an optional ventilation identifier with its optional fan data.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class ApiMultiMaticVentilation(
        val _id: String?,
        val fan: MultiMaticFan?
)
