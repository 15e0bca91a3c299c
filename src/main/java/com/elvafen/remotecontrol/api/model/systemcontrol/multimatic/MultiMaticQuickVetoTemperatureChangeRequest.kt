package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

/**
 * Quick veto temperature change request
 *
 */
data class MultiMaticQuickVetoTemperatureChangeRequest(
    /** New setpoint temperature for the overruling */
    val setpoint_temperature: Float
)
