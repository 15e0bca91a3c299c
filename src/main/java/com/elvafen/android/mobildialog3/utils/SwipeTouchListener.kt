/*
 * Passes a view's touches to a GestureDetector, which reports flings; a fling that is mostly
 * horizontal, long enough and fast enough calls onSwipeRight or onSwipeLeft, which subclasses
 * override and which do nothing by default.
 */
package com.elvafen.android.mobildialog3.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Tells a horizontal swipe over a view, left or right.
 */
open class SwipeTouchListener(context: Context?) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true for the down event keeps the detector receiving the rest of the gesture,
        // so a fling can be reported.
        override fun onDown(e: MotionEvent) = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val dx = e2.x - (e1?.x ?: return false)
            val dy = e2.y - e1.y
            // For example, dx -150, dy 40 and velocityX -300 pass all three checks and call
            // onSwipeLeft.
            if (abs(dx) <= abs(dy) || abs(dx) < SWIPE_DISTANCE || abs(velocityX) < SWIPE_VELOCITY) return false
            if (dx > 0) onSwipeRight() else onSwipeLeft()
            return true
        }
    })

    open fun onSwipeRight() {}

    open fun onSwipeLeft() {}

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    private companion object {
        const val SWIPE_DISTANCE = 100
        const val SWIPE_VELOCITY = 100
    }
}
