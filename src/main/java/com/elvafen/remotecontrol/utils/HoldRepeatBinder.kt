package com.elvafen.remotecontrol.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Makes a plus or minus button step a setpoint while it is held, telling the listener when the
 * change starts and ends.
 */
object HoldRepeatBinder {

    @SuppressLint("ClickableViewAccessibility")
    fun bind(button: View, timer: RepeatTimer, listener: SetpointChangeListener?) {
        var held = false
        button.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> if (view.isEnabled) {
                    held = true
                    listener?.onValueChangeStarted()
                    timer.start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (held) {
                    held = false
                    timer.stop()
                    listener?.onValueChangeFinished()
                }
            }
            true
        }
    }
}
