package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

/**
 * Model for operation mode details
 *
 */
sealed class MultiMaticOperationMode {

    /** Operation mode */
    abstract val mode: String?

    /** Setpoint temperature mode */
    abstract val setpoint_temperature: Float?
}
