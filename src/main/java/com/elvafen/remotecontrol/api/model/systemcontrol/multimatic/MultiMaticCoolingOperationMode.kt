/*
 * Concrete cooling operation mode; both overridden fields default to null, so it can be built with
 * no arguments.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class MultiMaticCoolingOperationMode(override val mode: String? = null,
                                                override val setpoint_temperature: Float? = null) : MultiMaticOperationMode()
