/*
 * Models one measured reading in a report, holding its value, unit, category, photovoltaics state
 * and a sync state. Sorting defers to ReportItem first and then puts a WaterPressureSensor id
 * ahead, otherwise ordering by name. type maps the category to a chart style, valueString formats
 * the reading for display, and roundAndAdaptUnit rescales large readings in place. getSyncState
 * and copy both unwrap the sync state with !!, so setSyncState must be called before either.
 */
package com.elvafen.android.mobildialog3.model.report

import com.google.gson.annotations.SerializedName
import com.elvafen.android.mobildialog3.model.syncStates.ChildResourceSyncState
import com.elvafen.android.mobildialog3.model.syncStates.SyncState
import java.text.DecimalFormat
import java.util.Locale

class ReportItemValue: ReportItem(), ChildResourceSyncState {
    enum class ReportItemChartType {
        ARC, BAR, NONE
    }

    enum class PhotovoltaicsState {
        OK, CURRENTLY_NOT_AVAILABLE
    }

    enum class MeasurementCategory {
        PRESSURE,
        TEMPERATURE,
        RELATIVE_HUMIDITY,
        AIR_QUALITY
    }

    @SerializedName("_id")
    var  id: String? = null
    var  unit: String? = null
    var  value: Float? = null
    var  state: PhotovoltaicsState? = null
    @SerializedName("measurement_category")
    var  category: MeasurementCategory? = null

    var name: String? = null

    /**
     * Stays null until setSyncState is called; isPending, isSynced and isInit then return false,
     * but getSyncState and copy throw.
     */
    private var syncStateValue: SyncState? = null

    override fun setSyncState(syncState: SyncState) {
        this.syncStateValue = syncState
    }

    override fun getSyncState(): SyncState {
        return syncStateValue!!
    }

    override fun compareTo(other: Any?): Int {
        // The ordering from ReportItem wins, and only ties fall through to the id and name rules
        // below.
        var compare = super.compareTo(other)
        if (compare != 0) {
            return compare
        }

        val otherValue = if (other is ReportItemValue) {
            other
        } else {
            null
        }

        // The id is checked before the names, and case is ignored, so the sensor sorts ahead
        // whatever its name is.
        return if (this.id.equals("WaterPressureSensor", ignoreCase = true)) {
            //Make sure Water pressure sensor is always first
            -1
        } else if (otherValue?.id.equals("WaterPressureSensor", ignoreCase = true)) {
            //Make sure Water pressure sensor is always first
            1
        } else {
            // A null own name gives -1, and a missing other name compares against an empty string,
            // so "Boiler" against a null name is positive.
            name?.compareTo(otherValue?.name ?: "") ?: -1
        }
    }

    override val copy: ReportItem
        get() {
        val copyItem = ReportItemValue()
        copyItem.function = this.function
        copyItem.energyType = this.energyType
        copyItem.currentMeterReading = this.currentMeterReading
        copyItem.from = this.from
        copyItem.to = this.to
        copyItem.id = this.id
        copyItem.value = this.value
        copyItem.unit = this.unit
        copyItem.category = this.category
        copyItem.state = this.state
        copyItem.name = this.name
        // Throws if the source has no sync state yet.
        copyItem.setSyncState(this.syncStateValue!!)
        return copyItem
    }

    override fun isPending(): Boolean {
        return syncStateValue?.state == SyncState.SyncStateType.PENDING
    }

    override fun isSynced(): Boolean {
        // A non-null photovoltaics state overrides the sync state: OK counts as synced, and
        // CURRENTLY_NOT_AVAILABLE does not.
        if (state != null) {
            return state == PhotovoltaicsState.OK
        }
        return syncStateValue?.state != null && syncStateValue?.state == SyncState.SyncStateType.SYNCED
    }

    override fun isInit(): Boolean {
        return syncStateValue?.state == SyncState.SyncStateType.INITIALIZING
    }

    val type: ReportItemChartType
        get() {
            // Pressure gets an arc and temperature a bar, while humidity, air quality and a null
            // category get NONE.
            return when(category) {
                MeasurementCategory.PRESSURE -> ReportItemChartType.ARC
                MeasurementCategory.TEMPERATURE -> ReportItemChartType.BAR
                else -> ReportItemChartType.NONE
            }
        }

    val valueString: String
        get() {
            return value?.let {
                // adds one hundredth when the tenths digit is 0 or 5 before formatting with one decimal
                val roundedValue = (it * 100).toInt().let { roundedValue100 ->
                    (if (roundedValue100 / 10 % 5 == 0) {
                        (roundedValue100 + 1)
                    } else {
                        roundedValue100
                    }).toDouble() / 100
                }
                // Locale.ENGLISH keeps a dot as the decimal separator on any device. For example,
                // 7.5 becomes 750, then 751, then 7.51, which "0.#" prints as "7.5", and 2.0
                // becomes 2.01, which prints as "2".
                val df = DecimalFormat.getInstance(Locale.ENGLISH) as DecimalFormat
                df.applyPattern("0.#")
                // This return leaves the getter from inside let, so "--" is produced only when
                // value is null.
                return df.format(roundedValue)
            } ?: "--"
        }

    /**
     * Divides values of 1000 or more by 1000 (or by 1000000 when still 1000 or more)
     * and prefixes the unit with k (or M).
     * e.g. 1500 W becomes 1.5 kW.
     */
    fun roundAndAdaptUnit() {
        value?.let {
            if (it >= 1000) {
                // Values below 1000 keep their value and unit. For example, 2500000 W becomes 2500
                // and then 2.5 MW.
                var valueTemp = it / 1000

                if (valueTemp >= 1000) {
                    valueTemp /= 1000
                    unit = "M$unit"
                } else {
                    unit = "k$unit"
                }
                // The raw reading on this object is overwritten, so a second call only rescales
                // again if the result is still 1000 or more.
                value = valueTemp
            }
        }
    }

}
