package com.elvafen.remotecontrol.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.view.MotionEvent
import android.view.View

/**
 * Runs [action] at once and then every [intervalMs] on [handler] until [stop]; drives the plus and
 * minus buttons that keep stepping while held.
 */
class RepeatTimer(private val handler: Handler, private val intervalMs: Long, private val action: () -> Unit) {

    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            action()
            handler.postDelayed(this, intervalMs)
        }
    }

    fun start() {
        if (running) return
        running = true
        tick.run()
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }
}

/**
 * Steps [timer] while this view is pressed: it starts on touch down and stops on release or
 * cancel.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.bind(timer: RepeatTimer) {
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (view.isEnabled) timer.start()
            MotionEvent.ACTION_UP -> {
                timer.stop()
                view.performClick()
            }
            MotionEvent.ACTION_CANCEL -> timer.stop()
        }
        true
    }
}
