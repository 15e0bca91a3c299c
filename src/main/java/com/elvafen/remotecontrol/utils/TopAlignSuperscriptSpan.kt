package com.elvafen.remotecontrol.utils

import android.text.TextPaint
import android.text.style.SuperscriptSpan

/**
    <h1>A SuperscriptSpan implementation with percentage shift and font scale</h1>

    Use this implementation if you want superscripts that fit together nicely.

    @param shiftPercentage determines the scaling the position of the elements.
    values between 0.0f and 1.0f cause elements to shift down only.
    values greater than 1.0f scale the elements farther apart
    @param fontScale scales the size of the elements

*/
class TopAlignSuperscriptSpan(
    private val shiftPercentage: Float,
    private val fontScale: Float
) : SuperscriptSpan() {

    override fun updateDrawState(tp: TextPaint) {
        // Ascent is read before scaling, so shiftBy is (1 - shiftPercentage) × (old - new ascent).
        // With ascent -20, fontScale 0.5 and shiftPercentage 0, it is -10: the text moves up 10
        // px.
        val currentAscent = tp.ascent()
        tp.textSize *= fontScale

        val oldFmAscent = tp.fontMetrics.ascent
        val shiftBy = (currentAscent - shiftPercentage * currentAscent -
        (oldFmAscent - shiftPercentage * oldFmAscent)).toInt()

        tp.baselineShift += shiftBy
    }

    /**
     * Measuring with the same scaling sizes the smaller glyphs correctly.
     */
    override fun updateMeasureState(tp: TextPaint) = updateDrawState(tp)
}
