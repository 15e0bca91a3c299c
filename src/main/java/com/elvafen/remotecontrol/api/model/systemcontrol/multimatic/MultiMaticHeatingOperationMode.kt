package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

/**
 * Operating mode information of a heating entity
 *
 */
data class MultiMaticHeatingOperationMode(
    /** Operation mode */
    override val mode: String? = null,

    /** Setpoint temperature mode */
    override val setpoint_temperature: Float? = null,

    /** Setback temperature for the timeprogram */
    val setback_temperature: Float? = null
) : MultiMaticOperationMode()
