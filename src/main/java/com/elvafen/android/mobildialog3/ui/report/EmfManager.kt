package com.elvafen.android.mobildialog3.ui.report

import android.content.Context
import com.elvafen.android.mobildialog3.model.report.ReportAnnualEntity
import com.elvafen.android.mobildialog3.model.report.ReportDailyEntity
import com.elvafen.android.mobildialog3.model.report.ReportDayTotalValue
import com.elvafen.android.mobildialog3.model.report.ReportEmfData
import com.elvafen.android.mobildialog3.model.report.ReportHourTotalValue
import com.elvafen.android.mobildialog3.model.report.ReportItem
import com.elvafen.android.mobildialog3.model.report.ReportMonthTotalValue
import com.elvafen.android.mobildialog3.model.report.ReportMonthlyEntity
import com.elvafen.android.mobildialog3.model.report.ReportWeeklyEntity
import com.elvafen.remotecontrol.enums.ReportEnergyType
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * State of the report detail chart: the report, the temporal resolution ("DAY", "WEEK", "MONTH",
 * "YEAR") and the selected date, and the day, week, month or year entities built from the EMF
 * data last loaded. [listener] is told when new data has been taken over.
 *
 * The data of a resolution arrives as one [ReportEmfData] per period: its key names the period
 * ("yyyy-MM-dd" for a day or the first day of a week, "yyyy-MM" for a month, "yyyy" for a year),
 * its dataset holds the values of the period's hours, days or months.
 */
class EmfManager(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val listener: EmfListener,
    private val reportItem: ReportItem,
    resolution: String
) {
    /**
     * Shared with the date picker and the activity, which set it to the date they work on.
     */
    val calendar: Calendar = Calendar.getInstance()

    /**
     * Format of the days in the data, also used for the daily date label.
     */
    val dateFormat: DateFormat = SimpleDateFormat(DAY_FORMAT, Locale.getDefault())

    var temporalResolution: String = resolution
        private set

    private var selectedDate: Date = reportItem.lastDate ?: Date()

    /**
     * The selected period's first day, as the request's start.
     */
    val dateFormatString: String
        get() = SimpleDateFormat(DAY_FORMAT, Locale.getDefault()).format(periodStart(selectedDate))

    /**
     * How many years the selected date lies before the report's last year, as the request's offset.
     */
    val yearOffset: Int
        get() = yearOf(reportItem.lastDate ?: Date()) - yearOf(selectedDate)

    val isDailyMode get() = temporalResolution == "DAY"
    val isWeeklyMode get() = temporalResolution == "WEEK"
    val isMonthlyMode get() = temporalResolution == "MONTH"
    val isAnnualMode get() = temporalResolution == "YEAR"

    val isConsumptionMode
        get() = reportItem.energyType == ReportEnergyType.CONSUMED_ELECTRICAL_POWER ||
            reportItem.energyType == ReportEnergyType.CONSUMED_PRIMARY_ENERGY
    val isEnvironmental get() = reportItem.energyType == ReportEnergyType.ENVIRONMENTAL_YIELD
    val isSolar get() = reportItem.energyType == ReportEnergyType.SOLAR_YIELD
    val isPv
        get() = reportItem.energyType in listOf(
            ReportEnergyType.EARNED_PV_ENERGY, ReportEnergyType.GENERATED_ELECTRICAL_POWER,
            ReportEnergyType.GRID_FEED_IN_ENERGY, ReportEnergyType.SELF_CONSUMED_ENERGY
        )

    private val dailyEntities = mutableListOf<ReportDailyEntity>()
    private val weeklyEntities = mutableListOf<ReportWeeklyEntity>()
    private val monthlyEntities = mutableListOf<ReportMonthlyEntity>()
    private val annualEntities = mutableListOf<ReportAnnualEntity>()

    /**
     * Selects a date and resolution; the data of a new resolution has to be loaded again.
     */
    fun setSelectedDate(date: Date?, resolution: String) {
        selectedDate = date ?: selectedDate
        temporalResolution = resolution
    }

    /**
     * Builds the entities of the current resolution from the loaded data and tells the listener.
     */
    fun setData(data: List<ReportEmfData>) {
        dailyEntities.clear()
        weeklyEntities.clear()
        monthlyEntities.clear()
        annualEntities.clear()
        for (period in data) {
            val key = period.key ?: continue
            val values = period.dataset.orEmpty()
            when (temporalResolution) {
                "DAY" -> dailyEntities.add(ReportDailyEntity().apply {
                    setDateString(key)
                    setTotals(period.summaryOfValues, this::setTotalConsumptions, this::setTotalLifeTimeGain)
                    // one value per hour, so that the chart can read the hours by index
                    for (hour in 0 until 24) {
                        addHourValue(ReportHourTotalValue().apply { setHour(String.format(Locale.ROOT, "%02d", hour)) })
                    }
                    values.forEach { value ->
                        value.key?.let { hourValues.getOrNull(it.takeLast(2).toIntOrNull() ?: -1) }
                            ?.setValue(value.value?.toDouble())
                    }
                })

                "WEEK" -> weeklyEntities.add(ReportWeeklyEntity(key).apply {
                    setTotals(period.summaryOfValues, this::setTotalConsumptions, this::setTotalLifeTimeGain)
                    values.forEach { addDayValue(dayValue(it.key, it.value)) }
                })

                "MONTH" -> monthlyEntities.add(ReportMonthlyEntity(key).apply {
                    setTotals(period.summaryOfValues, this::setTotalConsumptions, this::setTotalLifeTimeGain)
                    values.forEach { addDayValue(dayValue(it.key, it.value)) }
                })

                "YEAR" -> annualEntities.add(ReportAnnualEntity().apply {
                    setYear(key.take(4))
                    setTotals(period.summaryOfValues, this::setTotalConsumptions, this::setTotalLifeTimeGain)
                    values.forEach { value ->
                        value.key?.let { monthKey ->
                            addMonthValue(ReportMonthTotalValue(monthKey).apply { setValue(value.value?.toDouble()) })
                        }
                    }
                })
            }
        }
        listener.onRefresh()
    }

    private fun setTotals(total: Double?, consumption: (Double?) -> Unit, gain: (Double?) -> Unit) =
        if (isConsumptionMode) consumption(total) else gain(total)

    private fun dayValue(key: String?, value: Float?) = ReportDayTotalValue().apply {
        dateString = key
        setValue(value?.toDouble())
    }

    fun getDailyEntity(date: Date?): ReportDailyEntity? =
        date?.let { day -> dailyEntities.firstOrNull { it.date != null && periodStart(it.date) == periodStart(day, "DAY") } }

    fun getWeeklyEntity(date: Date?): ReportWeeklyEntity? {
        // the week as ReportWeeklyEntity counts it
        val cal = Calendar.getInstance().apply { time = date ?: return null }
        val week = cal[Calendar.WEEK_OF_YEAR]
        val year = WeekOfYearUtils.getYearForWeek(cal[Calendar.YEAR], cal[Calendar.MONTH], week)
        return weeklyEntities.firstOrNull { it.weekOfYear == week && it.year == year }
    }

    fun getMonthlyEntity(date: Date?): ReportMonthlyEntity? {
        val cal = calendarOf(date ?: return null)
        return monthlyEntities.firstOrNull { it.year == cal[Calendar.YEAR] && it.monthOfYear == cal[Calendar.MONTH] + 1 }
    }

    fun getAnnualEntity(date: Date?): ReportAnnualEntity? =
        date?.let { d -> annualEntities.firstOrNull { it.year == yearOf(d) } }

    fun getPreviousDate(date: Date?): Date = shift(date, -1)

    fun getNextDate(date: Date?): Date = shift(date, 1)

    /**
     * Whether the date's period lies within the report's first and last date, so its data can be
     * loaded.
     */
    fun isDateInRange(date: Date): Boolean =
        periodStart(date) >= periodStart(reportItem.firstDate ?: date) &&
            periodStart(date) <= periodStart(reportItem.lastDate ?: date)

    fun isFirstDate(date: Date): Boolean = periodStart(date) <= periodStart(reportItem.firstDate ?: date)

    fun isLastDate(date: Date): Boolean = periodStart(date) >= periodStart(reportItem.lastDate ?: date)

    private fun shift(date: Date?, amount: Int): Date {
        val cal = calendarOf(date ?: selectedDate)
        when (temporalResolution) {
            "WEEK" -> cal.add(Calendar.WEEK_OF_YEAR, amount)
            "MONTH" -> cal.add(Calendar.MONTH, amount)
            "YEAR" -> cal.add(Calendar.YEAR, amount)
            else -> cal.add(Calendar.DAY_OF_YEAR, amount)
        }
        return cal.time
    }

    /**
     * The first day (midnight) of the period of the resolution that holds the date.
     */
    private fun periodStart(date: Date, resolution: String = temporalResolution): Date {
        val cal = calendarOf(date)
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        when (resolution) {
            "WEEK" -> cal[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
            "MONTH" -> cal[Calendar.DAY_OF_MONTH] = 1
            "YEAR" -> cal[Calendar.DAY_OF_YEAR] = 1
        }
        return cal.time
    }

    private fun calendarOf(date: Date): Calendar = Calendar.getInstance().apply {
        firstDayOfWeek = Calendar.MONDAY
        time = date
    }

    private fun yearOf(date: Date) = calendarOf(date)[Calendar.YEAR]

    companion object {
        private const val DAY_FORMAT = "yyyy-MM-dd"

        /**
         * The number of weeks of the year the given week belongs to (52 or 53).
         */
        fun getTotalNumberOfWeeksInYear(year: Int, month: Int, weekOfYear: Int): Int {
            val cal = Calendar.getInstance()
            cal.clear()
            cal[Calendar.YEAR] = WeekOfYearUtils.getYearForWeek(year, month, weekOfYear)
            return cal.getActualMaximum(Calendar.WEEK_OF_YEAR)
        }
    }
}
