/*
 * Describes one schedule entry: a start time string with an optional end time, setpoint and mode.
 * The hour values are recomputed on every read.
 */
package com.elvafen.remotecontrol.model.app

import com.elvafen.android.mobildialog3.utils.TimePeriodUtils
import com.elvafen.remotecontrol.enums.OperationMode

import java.io.Serializable

data class TimePeriod(
        var startTime: String,
        var endTime: String? = null,
        var setpoint: Float? = null,
        var mode: OperationMode? = null
) : Serializable {
    constructor(timePeriod: TimePeriod) : this(timePeriod.startTime, timePeriod.endTime, timePeriod.setpoint, timePeriod.mode)

    val startTimeAsFloat get() = TimePeriodUtils.timeToHours(startTime)

    /**
     * Null when endTime is null; otherwise converted the same way as startTimeAsFloat.
     */
    val endTimeAsFloat get() = endTime?.let { TimePeriodUtils.timeToHours(it) }
}
