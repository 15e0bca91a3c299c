package com.elvafen.remotecontrol.assistants.tpa

/**
 * What the time program assistant stores for the facility: up to three switching slots (HH:mm),
 * whether someone stays at home, the setpoint, and whether the rooms take over these temperatures.
 */
data class TpaConfiguration(
    val timeSlot1Start: String?,
    val timeSlot1End: String?,
    val timeSlot2Start: String?,
    val timeSlot2End: String?,
    val timeSlot3Start: String?,
    val timeSlot3End: String?,
    val holidayTime: Boolean,
    val setPoint: Float,
    val forceTempsInAll: Boolean,
)
