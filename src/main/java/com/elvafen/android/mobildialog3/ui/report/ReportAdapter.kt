/*
 * Flattens report containers into one mixed row list and draws it with two row types, chosen by
 * each row's class. setContainers and setOnline each redraw the whole list. The online flag is
 * state shared by every report row bind, so a change in it must go through setOnline to reach rows
 * already on screen.
 */
package com.elvafen.android.mobildialog3.ui.report

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.databinding.ItemReportHeaderBinding
import com.elvafen.android.mobildialog3.databinding.ItemReportValueBinding
import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.report.ReportContainer
import com.elvafen.remotecontrol.model.app.report.ReportItem
import com.elvafen.remotecontrol.utils.ViewUtils

/**
 * The report list: per device a header row with its name, then one row per report with its name
 * and value. Tapping a report row tells [listener]. While the facility is offline the values are
 * shown as "--".
 */
class ReportAdapter(
    context: Context,
    private val listener: ReportItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /** A device name (String) or a report (ReportItem) per row. */
    private var rows: List<Any> = emptyList()
    private var online = true

    fun setContainers(containers: MutableList<ReportContainer>) {
        // Each container adds its name and then its items, so containers A (a1, a2) and B (b1)
        // give [A, a1, a2, B, b1], five rows.
        rows = containers.flatMap { listOf<Any>(it.name) + it.listReportItems }
        notifyDataSetChanged()
    }

    fun setOnline(online: Boolean) {
        // The guard skips a full redraw when the state has not changed.
        if (this.online != online) {
            this.online = online
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = rows.size

    /**
     * Any row that is not a ReportItem counts as a header, and onBindViewHolder casts it to
     * String.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is ReportItem) TYPE_REPORT else TYPE_HEADER

    override fun getItemId(position: Int): Long = when (val row = rows[position]) {
        is ReportItem -> row.key.hashCode().toLong()
        else -> ("header," + row).hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_REPORT) {
            ReportViewHolder(ItemReportValueBinding.inflate(inflater, parent, false))
        } else {
            HeaderViewHolder(ItemReportHeaderBinding.inflate(inflater, parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.binding.txvDeviceName.text = rows[position] as String
            is ReportViewHolder -> holder.bind(rows[position] as ReportItem)
        }
    }

    private class HeaderViewHolder(val binding: ItemReportHeaderBinding) : RecyclerView.ViewHolder(binding.root)

    private inner class ReportViewHolder(val binding: ItemReportValueBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ReportItem) {
            binding.txvReportName.text = item.name
            // A null unit is dropped, so 12.5 with "kWh" shows "12.5 kWh", and 12.5 without a unit
            // shows "12.5".
            binding.txvReportValue.text =
                if (online && item.value != null) listOfNotNull(item.value.toString(), item.unit).joinToString(" ") else "--"
            // While offline, every value is styled as outdated, whatever its own sync state.
            ViewUtils.applySyncState(if (online) item.syncState else SyncState.OUTDATED, binding.txvReportValue)
            // The listener is set again on each bind because holders are recycled for other items.
            binding.root.setOnClickListener { listener.onReportItemClick(item) }
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_REPORT = 1
    }
}
