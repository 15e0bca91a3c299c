/*
 * Represents one report entry: a function type, an energy type, a meter reading, and a from/to
 * range held as yyyy-MM-dd strings. firstDate and lastDate parse those strings, falling back to
 * the other bound and then to the current day at midnight. Items sort by energy type order first
 * and function type order second. The companion maps both type kinds to drawable ids looked up by
 * name.
 */
package com.elvafen.android.mobildialog3.model.report

import android.content.Context
import com.elvafen.remotecontrol.enums.ReportEnergyType
import com.elvafen.remotecontrol.enums.ReportFunctionType
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class ReportItem : Comparable<Any?> {
    var function: ReportFunctionType? = null
    var energyType: ReportEnergyType? = null
    var currentMeterReading = 0.0
    var from: String? = null
    var to: String? = null

    /**
     * Prefers from, then to, then today; an unparseable string logs and yields null, so it falls
     * through to the next choice.
     */
    val firstDate: Date?
        get() = getFormattedDate(from) ?: getFormattedDate(to) ?: getFormattedDate(Date())

    /**
     * Mirrors firstDate with the priority reversed: to wins over from.
     */
    val lastDate : Date?
        get() = getFormattedDate(to) ?: getFormattedDate(from) ?: getFormattedDate(Date())

    /**
     * A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. A
     * malformed string is logged and returns null instead of throwing. Parsing is lenient by
     * default, so out-of-range month or day values roll over rather than fail.
     */
    private fun getFormattedDate(dateString: String?): Date? {
        var date: Date? = null
        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        if (dateString != null) {
            try {
                date = inputFormat.parse(dateString)
            } catch (e: ParseException) {
                Logger.error(LogTags.getTag(this), "parsing report timestamp", e)
            }
        }
        return date
    }

    /**
     * Formats the date to yyyy-MM-dd and parses it back, which drops the time of day and leaves
     * midnight in the default time zone.
     */
    private fun getFormattedDate(dateObj: Date?): Date? {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateObj?.let { formatter.format(it) }?.let { dateString ->
            getFormattedDate(dateString)
        }
    }

    /**
     * Returns equality of energy type and function only; the meter reading and the dates are
     * ignored.
     */
    fun compareByTypeAndFunction(compareItem: ReportItem) = energyType == compareItem.energyType && function == compareItem.function

    /**
     * Energy type decides first by enum declaration order, and only equal energy types fall
     * through to function order. A null field has index -1 and sorts first, and every case that
     * does not return -1 or 0 ends at the final return 1.
     */
    override fun compareTo(other: Any?): Int {
        val itemToCompare = other as ReportItem?
        // if only one is empty always return the empty entry as last entry
        if (itemToCompare == null) {
            return -1
        } else {
            if (energyType == itemToCompare.energyType) {
                if (function == itemToCompare.function) {
                    return 0
                } else {
                    val list = ReportFunctionType.values().toList()
                    if (list.indexOf(function) < list.indexOf(itemToCompare.function)) {
                        return -1
                    }
                }
            } else {
                val list = ReportEnergyType.values().toList()
                if (list.indexOf(energyType) < list.indexOf(itemToCompare.energyType)) {
                    return -1
                }
            }
            return 1
        }
    }

    /**
     * Copies each field into a new plain ReportItem; the getter is open, but the base version
     * never builds a subclass instance.
     */
    open val copy: ReportItem
        get() {
            val item = ReportItem()
            item.function = function
            item.energyType = energyType
            item.currentMeterReading = currentMeterReading
            item.from = from
            item.to = to
            return item
        }

    companion object {

        /**
         * Resolves the drawable by name at runtime through getIdentifier, which returns 0 when no
         * such resource exists. Function types without a mapping give -1, so callers see two
         * different failure values.
         */
        fun getImageForFunctionType(context: Context, type: ReportFunctionType): Int {
            val drawableId = when (type) {
                ReportFunctionType.DHW ->
                    context.resources.getIdentifier("ic_emf_functiontype_dhw", "drawable", context.packageName)
                ReportFunctionType.CENTRAL_HEATING ->
                    context.resources.getIdentifier("ic_emf_functiontype_heating", "drawable", context.packageName)
                ReportFunctionType.COOLING ->
                    context.resources.getIdentifier("ic_emf_functiontype_cooling", "drawable", context.packageName)
                ReportFunctionType.COMBINED ->
                    context.resources.getIdentifier("ic_emf_functiontype_combined", "drawable", context.packageName)
                else -> -1
            }
            return drawableId
        }

        /**
         * Uses the same lookup for energy types: unmapped types give -1, and mapped names missing
         * from the resources give 0.
         */
        fun getImageForEnergyType(context: Context, type: ReportEnergyType): Int {
            val drawableId = when (type) {
                ReportEnergyType.CONSUMED_ELECTRICAL_POWER ->
                    context.resources.getIdentifier("ic_emf_energytype_electrical_power", "drawable", context.packageName)
                ReportEnergyType.CONSUMED_PRIMARY_ENERGY ->
                    context.resources.getIdentifier("ic_emf_energytype_primary_energy", "drawable", context.packageName)
                ReportEnergyType.ENVIRONMENTAL_YIELD ->
                    context.resources.getIdentifier("ic_emf_energytype_environmental_yield", "drawable", context.packageName)
                ReportEnergyType.SOLAR_YIELD -> context.resources.getIdentifier("ic_emf_energytype_solar_yield", "drawable", context.packageName)
                else -> -1
            }
            return drawableId
        }
    }
}
