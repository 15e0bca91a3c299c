/*
 * Shows HVAC messages in a RecyclerView and reports taps through the listener interface rather
 * than to a specific screen. The list starts empty and is replaced as a whole by setItems.
 */
package com.elvafen.remotecontrol.settings.diag

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.databinding.ItemHvacMessageBinding
import com.elvafen.remotecontrol.model.app.HvacMessage

/** Told which message row was tapped. */
interface HvacMessageListener {
    fun onMessageClicked(hvacMessage: HvacMessage)
}

/**
 * One row per HVAC message: device name, status code and title; a tap goes to the listener.
 */
class HvacMessageAdapter(private val listener: HvacMessageListener) :
    RecyclerView.Adapter<HvacMessageAdapter.ViewHolder>() {

    private var items: List<HvacMessage> = emptyList()

    class ViewHolder(val binding: ItemHvacMessageBinding) : RecyclerView.ViewHolder(binding.root)

    fun setItems(messages: List<HvacMessage>) {
        // A new list is kept, so later changes to the caller's list do not reach the rows
        // unnoticed. Every row is then redrawn, since no diff is computed.
        items = messages.toList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemHvacMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = items[position]
        holder.binding.txvDeviceName.text = message.deviceName
        holder.binding.txvStatusCode.text = message.statusCode
        holder.binding.txvTitle.text = message.title
        // The message captured at bind time is handed on, and each rebind replaces the listener.
        holder.binding.root.setOnClickListener { listener.onMessageClicked(message) }
    }

    override fun getItemCount() = items.size
}
