package com.elvafen.remotecontrol.controls.timeprograms

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.utils.ViewUtils
import java.util.Locale

/**
 * The horizontal time scale of the time-period editors: one tick per 10 minutes from 00:00
 * (position [PADDING]) to 24:00 (position [PADDING] + 144), with [PADDING] empty ticks on either
 * side so both ends can reach the centre. The selected tick is the time shown and picked.
 */
class TimeProgrammingAdapter(
    private val layoutManager: LinearLayoutManager,
    val timeProgram: TimeProgram,
    val day: String,
    val timePeriod: TimePeriod,
    val isStartPeriod: Boolean,
    val facilityModule: FacilityModule
) : RecyclerView.Adapter<TimeProgrammingAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private var selectedPosition = PADDING
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewUtils.dpToPx(TICK_WIDTH_DP), ViewUtils.dpToPx(TICK_HEIGHT_DP))
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.setBackgroundColor(
            when {
                position == selectedPosition -> Color.RED
                position < PADDING || position > LAST_TIME_POSITION -> Color.TRANSPARENT
                (position - PADDING) % 6 == 0 -> Color.DKGRAY
                else -> Color.LTGRAY
            }
        )
    }

    override fun getItemCount(): Int = LAST_TIME_POSITION + 1 + PADDING

    /** Takes the tick in the middle of the visible ones as the selection. */
    fun updateSelection() {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION) {
            selectedPosition = (first + last) / 2
        }
    }

    fun selectedPosition(): Int = selectedPosition

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /** The selected time as "HH:mm", within 00:00 to 24:00. */
    fun selectedTime(): String {
        val minutes = (selectedPosition - PADDING).coerceIn(0, LAST_TIME_POSITION - PADDING) * STEP_MINUTES
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60)
    }

    fun positionOfTime(time: String): Int {
        val (hours, minutes) = time.split(":").map { it.toInt() }
        return PADDING + (hours * 60 + minutes) / STEP_MINUTES
    }

    fun setSelectedTime(time: String) {
        selectedPosition = positionOfTime(time)
    }

    /** Selects the start time of the period and brings it to the centre. */
    fun markStartTime(time: String) {
        setSelectedTime(time)
        scrollToSelectedTime()
    }

    /** Brings the selected tick to the centre (after the running layout pass, if any). */
    fun scrollToSelectedTime() {
        val list = recyclerView ?: return
        list.post {
            val offset = list.width / 2 - ViewUtils.dpToPx(TICK_WIDTH_DP) / 2
            layoutManager.scrollToPositionWithOffset(selectedPosition, offset)
        }
    }

    /** Redraws the ticks, so the selection mark follows the selected tick (after a running layout pass or scroll callback). */
    @SuppressLint("NotifyDataSetChanged")
    fun notifySelectionChanged() {
        val list = recyclerView
        if (list == null) notifyDataSetChanged() else list.post { notifyDataSetChanged() }
    }

    fun refresh() = notifySelectionChanged()

    companion object {
        const val PADDING = 78
        const val STEP_MINUTES = 10
        const val LAST_TIME_POSITION = PADDING + 24 * 60 / STEP_MINUTES
        private const val TICK_WIDTH_DP = 4f
        private const val TICK_HEIGHT_DP = 40f
    }
}
