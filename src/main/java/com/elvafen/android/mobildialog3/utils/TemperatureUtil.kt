package com.elvafen.android.mobildialog3.utils

import kotlin.math.roundToInt

/**
 * Temperatures as the screens show them.
 */
object TemperatureUtil {

    /**
     * Rounds to one decimal, e.g. 7.46 to 7.5.
     */
    fun round(temperature: Float): Float = (temperature * 10).roundToInt() / 10f
}
