package com.elvafen.remotecontrol.utils

/**
 * Told by a setpoint control when the user starts changing the value, at each step, and when the
 * user lets go.
 */
interface SetpointChangeListener {
    fun onValueChangeStarted()

    fun onValueChanged()

    fun onValueChangeFinished()
}
