package com.elvafen.remotecontrol.model.app

import android.util.Log
import com.elvafen.android.mobildialog3.model.control.InvalidTimeProgramException
import com.elvafen.android.mobildialog3.utils.TimePeriodUtils
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.utils.DayUtils
import com.elvafen.remotecontrol.utils.LogTags
import org.threeten.bp.LocalDateTime
import java.io.Serializable
import kotlin.math.max

/**
 * Time program holding the time periods of each day of the week.
 */
data class TimeProgram(
    val type: TimeProgramType,
    var dayTimePrograms: MutableMap<String, MutableList<TimePeriod>> = mutableMapOf(),
    var daySetpoint: Float? = null,
    var setbackSetpoint: Float? = null,
    var maxTimePeriodsPerDay: Int? = DEFAULT_MAX_NUMBER_TIME_PERIODS_PER_DAY,
    var syncState: SyncState? = null
) : Serializable {

    /**
     * Seven empty day lists are created only when the map is empty. A partly filled map is kept as
     * given.
     */
    init {
        if (dayTimePrograms.isEmpty()) {
            for (day in 1..7) {
                val dayName = DayUtils.dayName(day)
                dayTimePrograms[dayName] = mutableListOf()
            }
        }
    }

    // Constructor for deep copying a Timeprogram by providing an existing timeprogram
    constructor(timeProgram: TimeProgram) : this(
        type = timeProgram.type,
        dayTimePrograms = timeProgram.dayTimePrograms.keys.associateWithTo(LinkedHashMap()) {
            // The key comes from the same map, so the copy is never null.
            timeProgram.copyTimePeriodOfDay(it)!!
        },
        daySetpoint = timeProgram.daySetpoint,
        setbackSetpoint = timeProgram.setbackSetpoint,
        maxTimePeriodsPerDay = timeProgram.maxTimePeriodsPerDay,
        syncState = timeProgram.syncState
    )

    private fun addEventTimePeriod(day: String, timePeriod: TimePeriod) {
        require(type == TimeProgramType.EVENTS) { "this method can only be used for time programs of type EVENTS" }
        dayTimePrograms[day]?.also { timePeriodList ->
            if (maxTimePeriodsPerDay ?: DEFAULT_MAX_NUMBER_TIME_PERIODS_PER_DAY <= timePeriodList.size) {
                throw InvalidTimeProgramException(
                    "maximum number of time periods is $maxTimePeriodsPerDay.",
                    InvalidTimeProgramException.REASON_TOO_MANY_TIME_PERIODS
                )
            }
            timePeriodList.add(timePeriod)
            if (timePeriodList.size > 1) {
                timePeriodList.sortBy { it.startTime }
            }
        } ?: Log.e(TAG, "could not find time periods for day '$day'")
    }

    private fun addTimePeriodAndMergeTimePeriodsByTime(day: String, timePeriod: TimePeriod) {
        val timePeriodList = dayTimePrograms[day] ?: return
        var addNewTimePeriodToList = true
        val listIterator = timePeriodList.listIterator()
        while (listIterator.hasNext()) {
            val processedTimePeriod = listIterator.next()
            // Periods that only touch, where one ends exactly when the other starts, do not
            // overlap and are left alone.
            if (processedTimePeriod.endTimeAsFloat!! <= timePeriod.startTimeAsFloat
                || processedTimePeriod.startTimeAsFloat >= timePeriod.endTimeAsFloat!!
            ) {
                continue
            }
            // The existing period starts earlier and ends inside the new one, so it is cut back.
            // For example, existing 06:00–10:00 with new 08:00–12:00 becomes 06:00–08:00.
            if (processedTimePeriod.startTimeAsFloat < timePeriod.startTimeAsFloat &&
                processedTimePeriod.endTimeAsFloat!! < timePeriod.endTimeAsFloat!!
            ) {
                processedTimePeriod.endTime = timePeriod.startTime
            } else if (processedTimePeriod.startTimeAsFloat < timePeriod.startTimeAsFloat &&
                processedTimePeriod.endTimeAsFloat!! >= timePeriod.endTimeAsFloat!!
            ) {
                // The existing period fully covers the new one. For example, 06:00–22:00 with new
                // 10:00–12:00 becomes 06:00–10:00 and 12:00–22:00, and the new period is added. If
                // both have the same setpoint, or the type is WINDOWS_WITHOUT_SETPOINT, nothing
                // changes and the new period is dropped.
                addNewTimePeriodToList = splitTimePeriod(listIterator, timePeriod, processedTimePeriod)
            } else if (processedTimePeriod.startTimeAsFloat >= timePeriod.startTimeAsFloat
                && processedTimePeriod.endTimeAsFloat!! > timePeriod.endTimeAsFloat!!
            ) {
                // The existing period starts inside the new one and runs past it, so its start
                // moves to the new end.
                processedTimePeriod.startTime = timePeriod.endTime!!
            } else {
                // The existing period lies fully inside the new one and is replaced.
                listIterator.remove()
            }
        }
        // finally do a cleaning of possibly just now modified TimePeriods with same start time and end time
        removeEmptyTimePeriods(timePeriodList)
        // add new time period to list ...
        if (addNewTimePeriodToList) {
            timePeriodList.add(timePeriod)
        }
        checkLimits(timePeriodList)
        // ... and sort again by start time
        if (timePeriodList.size > 1) {
            // Start times are compared as strings. Zero-padded "HH:mm" values sort in time order.
            timePeriodList.sortBy { it.startTime }
        }
    }

    private fun checkLimits(timePeriodList: MutableList<TimePeriod>) {
        // When maxTimePeriodsPerDay is null, the default of 3 applies.
        if (timePeriodList.size > (maxTimePeriodsPerDay ?: DEFAULT_MAX_NUMBER_TIME_PERIODS_PER_DAY)) {
            throw InvalidTimeProgramException(
                "maximum number of time periods is $maxTimePeriodsPerDay.",
                InvalidTimeProgramException.REASON_TOO_MANY_TIME_PERIODS
            )
        }
    }

    /**
     * Create a copy of a time periods of specific day
     *
     * @param day day for which time periods list should be copied
     * @return copy of a time periods list or null if no such day is associated
     */
    private fun copyTimePeriodOfDay(day: String): MutableList<TimePeriod>? {
        return dayTimePrograms[day]?.run {
            val timePeriodListCopy: MutableList<TimePeriod> = mutableListOf()
            for (timePeriod in this) {
                timePeriodListCopy.add(TimePeriod(timePeriod))
            }
            timePeriodListCopy
        }
    }

    private fun getTimePeriodForDayAndTime(day: String?, time: String): TimePeriod? {
        return when (type) {
            TimeProgramType.EVENTS -> {
                // events are sorted by start time; the last one started at or before the given time is active,
                // otherwise the first one of the day is used
                dayTimePrograms[day]?.let { timePeriodList ->
                    if (timePeriodList.size > 1) {
                        // This sorts the stored list in place, even though the method only reads.
                        timePeriodList.sortBy { it.startTime }
                    }
                }
                // The comparison is inclusive, so an event starting exactly at the given time is
                // already active. Before the day's first event starts, the first event is returned
                // anyway.
                return dayTimePrograms[day]?.findLast { it.startTime <= time } ?: dayTimePrograms[day]?.firstOrNull()
            }

            else -> {
                dayTimePrograms[day]?.firstOrNull {
                    // Intervals are half-open, [start, end). A missing end time counts as end of
                    // day.
                    it.startTime <= time && (it.endTime ?: "24:00") > time
                }
            }
        }
    }

    /**
     * A split can leave a zero-length part, for example when the new period ends exactly where the
     * existing one ends. Such entries are removed here.
     */
    private fun removeEmptyTimePeriods(timePeriodList: MutableList<TimePeriod>) {
        val listIterator = timePeriodList.listIterator()
        while (listIterator.hasNext()) {
            val timePeriod = listIterator.next()
            if (timePeriod.startTime == timePeriod.endTime) {
                listIterator.remove()
            }
        }
    }

    private fun splitTimePeriod(
        iterator: MutableListIterator<TimePeriod>,
        newTimePeriod: TimePeriod,
        timePeriod: TimePeriod
    ): Boolean {
        var addNewTimePeriodToList: Boolean
        if (type == TimeProgramType.WINDOWS_WITHOUT_SETPOINT || timePeriod.setpoint == newTimePeriod.setpoint) {
            // do not split if we need no setpoint (windows) or time periods have the same setpoint
            addNewTimePeriodToList = false
        } else {
            // split existing time period in two parts, because new time period is in between
            val tempTimePeriod = TimePeriod(timePeriod)
            tempTimePeriod.startTime = newTimePeriod.endTime!!
            timePeriod.endTime = newTimePeriod.startTime
            // ListIterator.add inserts after the current element, and the following next() skips
            // the inserted part, so the loop never checks it again.
            iterator.add(tempTimePeriod)
            addNewTimePeriodToList = true
        }
        return addNewTimePeriodToList
    }

    /**
     * Add a time period to time program
     *
     * @param day        day for which time period should be added
     * @param timePeriod time period which should be added
     * @return true, if time period could be added
     */
    fun addTimePeriod(day: String, timePeriod: TimePeriod): Boolean {
        // This snapshot is taken before any change, so that a failed merge restores the day
        // unchanged. The !! at the restore holds because an exception can only happen when the day
        // exists.
        val copyTimePeriodOfDay = copyTimePeriodOfDay(day)
        var success = true
        try {
            if (dayTimePrograms[day] != null) {
                when (type) {
                    TimeProgramType.WINDOWS_WITHOUT_SETPOINT, TimeProgramType.WINDOWS_WITH_SETPOINT -> addTimePeriodAndMergeTimePeriodsByTime(
                        day,
                        timePeriod
                    )

                    TimeProgramType.EVENTS -> addEventTimePeriod(day, timePeriod)
                    else -> {}
                }
            }
        } catch (e: InvalidTimeProgramException) {
            Log.e(TAG, "could not merge time program", e)
            success = false
            // restore copy in case there was an error ...
            dayTimePrograms[day] = copyTimePeriodOfDay!!
        }
        return success
    }

    /**
     * Calculate default start time for a new time period to add
     *
     * @param day day for which a new time period will be added
     * @return start time for a new time period
     */
    fun calculateStartTimeForNewTimePeriod(day: String): String {
        var startTime = DEFAULT_TIME_PERIOD_START_TIME
        val timePeriodListForDay: List<TimePeriod> = dayTimePrograms[day] ?: ArrayList()
        if (timePeriodListForDay.isNotEmpty()) {
            // Uses the end of the last period, or its start if it has no end. For example, a last
            // period ending at 10:00 gives 10:00 shifted by the default spacing. An empty or
            // unknown day gives 06:00.
            val relevantTime = timePeriodListForDay.last().endTime ?: timePeriodListForDay.last().startTime
            if (TimePeriodUtils.isValidTime(relevantTime)) {
                startTime = TimePeriodUtils.addOrRemoveDefaultSpaceMinutes(relevantTime, true)
            }
        }
        return startTime
    }

    fun getModeByDateTime(dateTime: LocalDateTime?): OperationMode {
        return getTimePeriodByDateTime(dateTime)?.mode
            ?: OperationMode.OFF
    }

    fun getSetpointByDateTime(dateTime: LocalDateTime?, isEcoMode: Boolean = false): Float? {
        return (dateTime?.let {
            val day = DayUtils.dayName(it)
            val time = DayUtils.timeFormatter.format(it)
            getSetpointForDayAndTime(day, time, isEcoMode)
        })
    }

    /**
     * Get setpoint for a given day and a given time
     *
     * @param day     day
     * @param time    time
     * @param isEcoMode true if we want to retrieve the setpoint in eco mode
     * @return setpoint of the matching time period (day setpoint if it has none), setback setpoint if no time
     * period matches and not in eco mode, else null
     */
    fun getSetpointForDayAndTime(day: String?, time: String, isEcoMode: Boolean): Float? {
        // An unknown day gives null even outside eco mode.
        dayTimePrograms[day] ?: return null
        val currentTimePeriod = getTimePeriodForDayAndTime(day, time)
        return if (currentTimePeriod != null) {
            // A matching period without its own setpoint falls back to daySetpoint.
            currentTimePeriod.setpoint ?: daySetpoint
        } else if (!isEcoMode) {
            setbackSetpoint
        } else {
            null
        }
    }

    fun getTimePeriodByDateTime(dateTime: LocalDateTime?): TimePeriod? {
        return dateTime?.let {
            val day = DayUtils.dayName(it)
            val time = DayUtils.timeFormatter.format(dateTime)
            getTimePeriodForDayAndTime(day, time)
        }
    }

    /**
     * Get end time of time period at certain index for a given day
     *
     * @param day   day for which time period list should be retrieved
     * @param index index for which end time should be retrieved
     * @return end time of time period at index for given day
     */
    fun getTimePeriodEndTime(day: String, index: Int): String {
        // An index past the end throws here. A negative index throws from List.get.
        if (index >= (dayTimePrograms[day]?.size ?: 0))
            throw IndexOutOfBoundsException(
                "end time of time period $index not available, because " +
                        "time period list has ${dayTimePrograms[day]?.size ?: 0} elements"
            )
        // A period with no end time lasts until the next period starts, or until 24:00 if it is
        // the last one.
        return dayTimePrograms[day]?.get(index)?.endTime ?: run {
            val nextIndex = index + 1
            if (nextIndex < (dayTimePrograms[day]?.size ?: 0)) {
                dayTimePrograms[day]?.get(nextIndex)?.startTime ?: "24:00"
            } else {
                "24:00"
            }
        }
    }

    fun isSynced(): Boolean {
        return syncState == SyncState.SYNCED
    }

    companion object {
        private val TAG = LogTags.getTag(Companion)

        const val DEFAULT_MAX_NUMBER_TIME_PERIODS_PER_DAY = 3
        const val DEFAULT_TIME_PERIOD_START_TIME = "06:00"

        /**
         * Create default RBR time program with the eco setpoint at night and the comfort setpoint from 06:00 to 22:00
         *
         * @param comfortTemperature comfort setpoint
         * @return default RBR time program
         */
        fun createDefaultRbrTimeprogram(comfortTemperature: Float): TimeProgram {
            // The eco setpoint is four degrees below comfort but never below 5. For example,
            // comfort 21 gives 17, and comfort 8 gives 5.
            val ecoSetpoint = max(comfortTemperature - 4, 5f)
            val timePeriods = listOf(
                TimePeriod(
                    startTime = "00:00",
                    setpoint = ecoSetpoint
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpoint = comfortTemperature
                ),
                TimePeriod(
                    startTime = "22:00",
                    setpoint = ecoSetpoint
                )
            )
            val dayTimePrograms: MutableMap<String, MutableList<TimePeriod>> = mutableMapOf()
            for (day in 1..7) {
                val dayName = DayUtils.dayName(day)
                // Each day gets its own list, but all seven lists hold the same three TimePeriod
                // objects.
                dayTimePrograms[dayName] = timePeriods.toMutableList()
            }
            return TimeProgram(
                type = TimeProgramType.EVENTS,
                dayTimePrograms = dayTimePrograms,
                maxTimePeriodsPerDay = 7,
                syncState = SyncState.SYNCED
            )
        }
    }
}
