/*
 * Shows one day of a module's time program, reading the periods afresh from the module on every
 * count and bind. setFacilityModule replaces the module and redraws every row, and setListener
 * sets who receives taps. Before either is called the list is empty and taps do nothing. The last
 * row is an add row when canAdd is true, so period rows and the add row share one holder type.
 */
package com.elvafen.remotecontrol.controls.timeprograms

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.databinding.ItemTimePeriodBinding
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.utils.TemperatureFormatter

/**
 * The time periods of one day of a module's time program, then an add item while the day has
 * room for another period. A tap on a period edits it, a tap on the add item adds one.
 */
class TimePeriodsAdapter(private val context: Context, private val day: String) :
    RecyclerView.Adapter<TimePeriodsAdapter.ViewHolder>() {

    interface Listener {
        fun onAddTimePeriod(day: String)
        fun onEditTimePeriod(day: String, timePeriodIndex: Int)
    }

    class ViewHolder(val binding: ItemTimePeriodBinding) : RecyclerView.ViewHolder(binding.root)

    private var facilityModule: FacilityModule? = null
    private var listener: Listener? = null

    /**
     * A missing module, time program or day entry gives an empty list, so the count is then 0 or
     * 1.
     */
    private val timePeriods get() = facilityModule?.timeProgram?.dayTimePrograms?.get(day).orEmpty()

    /**
     * Example: with maxTimePeriodsPerDay 3 and 3 periods, canAdd is false and no add row is shown;
     * a null maximum uses TimeProgram's default limit, and no time program gives false.
     */
    private val canAdd: Boolean
        get() = facilityModule?.timeProgram?.let {
            timePeriods.size < (it.maxTimePeriodsPerDay ?: TimeProgram.DEFAULT_MAX_NUMBER_TIME_PERIODS_PER_DAY)
        } ?: false

    /**
     * A full refresh is used because a new module can change both the number of rows and every
     * row's content.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setFacilityModule(facilityModule: FacilityModule?) {
        this.facilityModule = facilityModule
        notifyDataSetChanged()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemTimePeriodBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val periods = timePeriods
        // Positions below the number of periods are periods; the one position past them exists
        // only as the add row.
        if (position < periods.size) {
            val period = periods[position]
            // With an end time the row reads as the start, " - " and the end; without one it shows
            // only the start.
            holder.binding.txvTimes.text = period.endTime?.let { "${period.startTime} - $it" } ?: period.startTime
            // A period with no setpoint gets empty text, which also clears what a recycled holder
            // showed before.
            holder.binding.txvSetpoint.text = period.setpoint?.let { TemperatureFormatter.format(it, false, 0.3f) } ?: ""
            // The position is read when the tap happens, not at bind time, so it follows moves
            // made since the bind.
            holder.binding.root.setOnClickListener { listener?.onEditTimePeriod(day, holder.bindingAdapterPosition) }
        } else {
            // Both texts and the click listener are reset here, because a holder may have shown a
            // period before being reused as the add row.
            holder.binding.txvTimes.text = "+"
            holder.binding.txvSetpoint.text = ""
            holder.binding.root.setOnClickListener { listener?.onAddTimePeriod(day) }
        }
    }

    override fun getItemCount(): Int = timePeriods.size + if (canAdd) 1 else 0
}
