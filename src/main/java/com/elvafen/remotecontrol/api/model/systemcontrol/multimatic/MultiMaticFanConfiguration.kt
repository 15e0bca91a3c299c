package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

/**
 * Configuration for a fan entity consisting of mode and setpoints
 *
 */
data class MultiMaticFanConfiguration(
    /** Fan level value during day operation */
    val day_level: Float?,

    /** Fan operating mode */
    val operation_mode: String?,

    /** Fan level value during night operation */
    val night_level: Float?
)
