package com.elvafen.android.mobildialog3.ui.report

import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DecimalFormat

/**
 * Formats report values (kWh) with at most two decimals, for the bar values and the totals.
 */
class ReportValueFormatter : ValueFormatter() {

    private val format = DecimalFormat("#,##0.##")

    fun formatValue(value: Double): String = format.format(value)

    override fun getFormattedValue(value: Float): String = formatValue(value.toDouble())
}
