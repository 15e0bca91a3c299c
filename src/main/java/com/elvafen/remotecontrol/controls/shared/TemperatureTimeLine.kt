/*
 * A RelativeLayout that draws one day of a facility module's time program as a 24-hour horizontal
 * bar. Setting facilityModule, quickVeto or dateTime calls drawTimeLine, which picks the day from
 * dayName, else from dateTime, else from now. Setting dayName draws that day directly, with no
 * quick veto and no current-time arrow. drawTimeLineForDay rebuilds every child: a LinearLayout of
 * segments weighted by hours, an optional quick-veto overlay, an optional top shadow and, once the
 * bar has been laid out, the current-time arrow and the 0 and 24 hour labels. Nothing is drawn
 * while the view is not VISIBLE or the module has no time program.
 */
package com.elvafen.remotecontrol.controls.shared

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.customViews.facilities.UserInteractionListener
import com.elvafen.android.mobildialog3.utils.ColorUtil
import com.elvafen.android.mobildialog3.utils.TimePeriodUtils
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.DayUtils
import com.elvafen.remotecontrol.utils.ViewUtils
import org.threeten.bp.LocalDateTime

class TemperatureTimeLine(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), View.OnClickListener {

    companion object {
        private val logTag = LogTags.getTag(this)
    }

    /**
     * Each of these three setters redraws using the current values of the other two, so assigning
     * all three draws three times and only the last drawing remains.
     */
    var facilityModule: FacilityModule? = null
        set(value) {
            field = value
            drawTimeLine(value, dateTime, quickVeto)
        }
    var quickVeto: QuickMode? = null
        set(value) {
            field = value
            drawTimeLine(facilityModule, dateTime, value)
        }
    var dateTime: LocalDateTime? = null
        set(value) {
            field = value
            drawTimeLine(facilityModule, value, quickVeto)
        }
    /**
     * A non-null dayName also overrides the day derived from dateTime in later drawTimeLine calls.
     * Drawing through this setter passes no dateTime, so currentHour becomes null and no arrow
     * appears.
     */
    var dayName: String? = null
        set(value) {
            field = value
            drawTimeLineForDay(facilityModule, value)
        }
    /**
     * Copied from layoutParams.height at every draw and used as the height of every segment.
     */
    private var lineHeight = 0
    private var showShadow = false
    /**
     * Hour of the day as a fraction, taken from dateTime; it is null when the day is drawn by
     * name, and the arrow is skipped then.
     */
    private var currentHour: Float? = null

    init {
        readStyleAttributes(context, attrs)
    }

    /**
     * Stacks a second LinearLayout over the timeline: transparent up to the veto start, a
     * mainColor block for the veto, then transparent for the rest. All weights are in hours out of
     * 24.
     */
    private fun addQuickVetoLayout(quickVetoMode: QuickMode?, quickVetoStartDateTime: LocalDateTime) {
        if(quickVetoMode == null ||
                (quickVetoMode.end == null && quickVetoMode.durationInHours == null)) {
            return
        }
        val qvLayout = LinearLayout(context)
        qvLayout.id = R.id.qv_layout

        // Hours from midnight to the veto start; a start of 14:30 gives 14.5.
        val weightViewBeforeQv = TimePeriodUtils.timeToHours(DayUtils.timeFormatter.format(quickVetoStartDateTime)) - TimePeriodUtils.timeToHours("00:00")
        qvLayout.addView(createTransparentSegment(weightViewBeforeQv))

        var quickVetoHeatingFits = true
        // durationInHours wins over end. end is used only when the duration is null, and the early
        // return guarantees end is non-null then.
        var weightViewQv = quickVetoMode.durationInHours ?: TimePeriodUtils.timeToHours(DayUtils.timeFormatter.format(quickVetoMode.end)) - TimePeriodUtils.timeToHours(DayUtils.timeFormatter.format(quickVetoStartDateTime))
        val weightViewQvMaximum = TimePeriodUtils.timeToHours("24:00") - TimePeriodUtils.timeToHours(DayUtils.timeFormatter.format(quickVetoStartDateTime))
        // A quick veto running past midnight is cut off at the end of the day
        if(weightViewQv < 0 || weightViewQv > weightViewQvMaximum) {
            // For example, a start at 22:00 with a 4-hour duration has a maximum of 2. The block
            // is cut to 2 and no trailing segment is added. An end earlier on the clock than the
            // start, such as 01:00, gives a negative weight and takes the same path.
            quickVetoHeatingFits = false
            weightViewQv = weightViewQvMaximum
        }
        qvLayout.addView(createHeatingSegment(weightViewQv))

        if(quickVetoHeatingFits) {
            // The rest of the day, e.g. 24 − 14.5 − 3 = 6.5.
            val weightViewAfterQv = 24f - weightViewBeforeQv - weightViewQv
            qvLayout.addView(createTransparentSegment(weightViewAfterQv))
            Log.d(logTag, "weightViewAfterQv: $weightViewAfterQv")
        }

        Log.d(logTag, "weightViewBeforeQv: $weightViewBeforeQv, weightViewQv: $weightViewQv")
        // Added after the timeline with no position rules, so it is drawn on top of the timeline
        // at the same place.
        addView(qvLayout)
    }

    private fun drawTimeLine(facilityModule: FacilityModule?, dateTime: LocalDateTime?, quickVetoMode: QuickMode?) {
        if(visibility == VISIBLE && facilityModule?.timeProgram != null) {
            // A null dateTime still picks a day (today), but currentHour then stays null, so no
            // arrow is drawn.
            drawTimeLineForDay(facilityModule, dayName ?: DayUtils.dayName(dateTime ?: LocalDateTime.now()), quickVetoMode, dateTime)
        } else {
            Log.d(logTag, "cancel drawTimeLine, because time program or date time is null or visibility is not VISIBLE. timeProgram: ${facilityModule?.timeProgram}, dateTime: $dateTime")
        }
    }

    private fun drawTimeLineForDay(facilityModule: FacilityModule?, dayName: String?, quickVetoMode: QuickMode? = null, dateTime: LocalDateTime? = null) {
        if(visibility != VISIBLE || facilityModule?.timeProgram == null || dayName == null) {
            Log.d(logTag, "cancel drawTimeLine, because time program or day name is null or visibility is not VISIBLE. timeProgram: dayName: $dayName, ${facilityModule?.timeProgram}")
            return
        }
        Log.d(logTag, "draw timeline for $dayName")

        // Removes the previous bar, veto, arrow, labels and shadow, so each draw starts from an
        // empty layout.
        this.removeAllViews()
        currentHour = dateTime?.let { TimePeriodUtils.dateTimeToHours(it) }
        lineHeight = layoutParams.height

        val timelineLayout = LinearLayout(context)
        timelineLayout.id = R.id.ll_timeline
        var lastTimePeriod: TimePeriod? = null
        // A day missing from dayTimePrograms adds no periods, and the tail step below then fills
        // all 24 hours with one gap segment.
        facilityModule.timeProgram?.dayTimePrograms?.get(dayName)?.let {

            for((index, currentTimePeriod) in it.withIndex()) {
                // EVENTS programs get no gap segments, so their periods sit end to end, each sized
                // by its own duration.
                if(facilityModule.timeProgram?.type != TimeProgramType.EVENTS) {
                    // The gap runs from the previous period's end, or 00:00 before the first
                    // period. If the previous period has no end, the current start is used and the
                    // gap is zero. A previous end of 08:00 and a start of 10:00 give a 2-hour gap.
                    val weightViewBefore = TimePeriodUtils.timeToHours(currentTimePeriod.startTime) - TimePeriodUtils.timeToHours(lastTimePeriod?.let { previous -> previous.endTime ?: currentTimePeriod.startTime } ?: "00:00")

                    // Overlapping periods give a negative gap, and no segment is added for it.
                    if (weightViewBefore > 0) {
                        timelineLayout.addView(createPeriodSegment(weightViewBefore, null))
                    }
                }

                // Periods without an end time last until the next period starts
                val currentTimePeriodEndTime = currentTimePeriod.endTime ?: if (index < it.size - 1) it.get(index + 1).startTime else "24:00"
                // A period starting at 06:00 with no end, followed by one at 08:00, gets a weight
                // of 2.
                val weightView = TimePeriodUtils.timeToHours(currentTimePeriodEndTime) - TimePeriodUtils.timeToHours(currentTimePeriod.startTime)
                timelineLayout.addView(createPeriodSegment(weightView, currentTimePeriod))
                lastTimePeriod = currentTimePeriod
            }
        }
        if(facilityModule.timeProgram?.type != TimeProgramType.EVENTS) {
            // Fills from the last period's end up to 24:00. A last period without an end counts as
            // reaching 24:00, so its weight is 0 and nothing is added.
            val weightViewLast = TimePeriodUtils.timeToHours("24:00") - TimePeriodUtils.timeToHours(lastTimePeriod?.let { previous -> previous.endTime ?: "24:00" } ?: "00:00")
            if (weightViewLast > 0) {
                timelineLayout.addView(createPeriodSegment(weightViewLast, null))
            }
        }
        this.addView(timelineLayout)

        dateTime?.let { addQuickVetoLayout(quickVetoMode, it) }
        if(showShadow) {
            addTopShadow()
        }
        // The arrow position needs the measured width. If the bar is not laid out yet, this work
        // waits for the first layout change, and the listener removes itself so it runs only once.
        if(ViewCompat.isLaidOut(timelineLayout) && !timelineLayout.isLayoutRequested) {
            createCurrentTimeArrow()
            createZeroHourLabel()
            createEndHourLabel()
        } else {
            timelineLayout.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    createCurrentTimeArrow()
                    createZeroHourLabel()
                    createEndHourLabel()
                }
            })
        }
    }

    private fun createHeatingSegment(weight: Float): View {
        val heatingSegment = View(context)
        val weightedParams = LinearLayout.LayoutParams(0, lineHeight, weight)
        heatingSegment.layoutParams = weightedParams
        heatingSegment.setBackgroundColor(ContextCompat.getColor(context, R.color.mainColor))
        return heatingSegment
    }

    /**
     * Periods use their own setpoint, or the program's daySetpoint when it is unset, plus their
     * mode. Gaps use setbackSetpoint unless the module is in eco mode, where the setpoint stays
     * null. Without a facilityModule the segment gets no background.
     */
    private fun createPeriodSegment(weight: Float, timePeriod: TimePeriod?): View {
        val heatingSegment = View(context)
        val weightedParams = LinearLayout.LayoutParams(0, lineHeight, weight)
        heatingSegment.layoutParams = weightedParams
        facilityModule?.let {
            var setpoint: Float? = null
            val color: Int
            if(timePeriod != null) {
                setpoint = if (timePeriod.setpoint == null) it.timeProgram?.daySetpoint else timePeriod.setpoint
                color = ColorUtil.getModuleColor(it, setpoint, timePeriod.mode)
            } else {
                if(!it.isEcoMode) {
                    setpoint = it.timeProgram?.setbackSetpoint
                }
                color = ColorUtil.getModuleColor(it, setpoint)
            }
            heatingSegment.setBackgroundColor(color)
        }
        return heatingSegment
    }

    private fun createTransparentSegment(weight: Float): View {
        val transparentSegment = View(context)
        val weightedParams = LinearLayout.LayoutParams(0, lineHeight, weight)
        transparentSegment.layoutParams = weightedParams
        transparentSegment.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        return transparentSegment
    }

    private fun createCurrentTimeArrow() {
        currentHour?.let {
            val dimen = context.resources.getDimensionPixelOffset(R.dimen.timeline_image_half_size)
            // With a width of 960 px at 18:00 this gives 720 minus half the image size, so the
            // arrow is centred on the hour.
            val startPadding = (width / 24.0 * it - dimen).toInt()
            val imageView = ImageView(context)
            // The view is added before its params are read, because addView gives it default
            // RelativeLayout params; the cast below relies on that.
            this@TemperatureTimeLine.addView(imageView)

            imageView.setImageResource(R.drawable.timeline_arrow)
            val params = imageView.layoutParams as LayoutParams
            params.marginStart = startPadding
            imageView.layoutParams = params
        }
    }

    private fun createEndHourLabel() {
        val textView = TextView(context)
        textView.text = context.getString(R.string.ti_roomEdit_view_hours24_label)
        textView.typeface = ViewUtils.getDefaultTypeface()
        textView.setTextColor(ContextCompat.getColor(context, R.color.textDarkGreyTwo))
        val params = LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        // The 24 label sits vertically centred at the end edge; the zero label below gets only a
        // start margin and vertical centring.
        params.addRule(ALIGN_PARENT_END)
        params.addRule(CENTER_VERTICAL)
        params.marginEnd = context.resources.getDimensionPixelOffset(R.dimen.timeline_textview_margin)

        textView.layoutParams = params
        addView(textView)
    }

    private fun createZeroHourLabel() {
        val textView = TextView(context)
        textView.text = context.getString(R.string.ti_roomEdit_view_hoursZero_label)
        textView.typeface = ViewUtils.getDefaultTypeface()
        textView.setTextColor(ContextCompat.getColor(context, R.color.textDarkGreyTwo))
        val params = LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_VERTICAL)
        params.marginStart = context.resources.getDimensionPixelOffset(R.dimen.timeline_textview_margin)

        textView.layoutParams = params
        addView(textView)
    }

    private fun addTopShadow() {
        val shadowView = View(context)
        shadowView.background = ContextCompat.getDrawable(context, R.drawable.dashboard_shadow_bright)
        // 15 dp converted to pixels for the current display density.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics).toInt())
        params.addRule(ALIGN_PARENT_TOP)
        shadowView.layoutParams = params
        addView(shadowView)
    }

    private fun readStyleAttributes(context: Context, attributeSet: AttributeSet?) {
        val a = context.theme.obtainStyledAttributes(attributeSet, R.styleable.TemperatureTimeLine, 0, 0)

        // Index 0 is the first attribute in the TemperatureTimeLine styleable, defaulting to
        // false; it is read again at each draw to decide whether to add the shadow.
        showShadow = a.getBoolean(0, false)
        a.recycle()
        setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Clicks are forwarded only when the hosting context implements UserInteractionListener;
        // otherwise they are ignored.
        if(context is UserInteractionListener) {
            (context as UserInteractionListener).onUserInteraction()
        }
    }
}
