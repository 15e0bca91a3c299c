package com.elvafen.remotecontrol.controls.timeprograms

/**
 * Told by a [TimePeriodsDayView] when its periods are to be copied, or the copied ones pasted
 * into its day.
 */
interface CopyTimePeriodsHandler {
    fun copyTimePeriods(sourceDay: String)
    fun pasteTimePeriods(targetDay: String)
}
