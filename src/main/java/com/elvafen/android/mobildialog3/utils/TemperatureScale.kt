package com.elvafen.android.mobildialog3.utils

import kotlin.math.roundToInt

/**
 * The steps room setpoints are set in: half a degree.
 */
object TemperatureScale {

    private const val STEP = 0.5f

    /** The temperature rounded to the nearest setpoint step (21.3 -> 21.5). */
    fun toStep(temperature: Float): Float = (temperature / STEP).roundToInt() * STEP
}
