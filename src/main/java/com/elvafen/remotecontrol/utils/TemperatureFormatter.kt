package com.elvafen.remotecontrol.utils

import android.text.SpannableString
import android.text.Spanned
import java.util.Locale

/**
 * A temperature with one decimal and its unit, e.g. "21.5 °C"; "--" for none.
 */
object TemperatureFormatter {

    /**
     * With [superscriptUnit] the unit is raised and made smaller ([TopAlignSuperscriptSpan] with
     * [shiftPercentage]).
     */
    fun format(temperature: Float?, superscriptUnit: Boolean, shiftPercentage: Float): CharSequence {
        if (temperature == null) return "--"
        val number = String.format(Locale.US, "%.1f", temperature)
        if (!superscriptUnit) return "$number °C"
        val text = SpannableString("$number°C")
        text.setSpan(TopAlignSuperscriptSpan(shiftPercentage, 0.5f), number.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
