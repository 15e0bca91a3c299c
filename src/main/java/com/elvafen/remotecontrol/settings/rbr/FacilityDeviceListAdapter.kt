/*
 * A RecyclerView adapter over a device list fixed at construction. Each bind writes the device
 * name and attaches a click listener capturing that device, replacing any listener left from the
 * row's earlier use.
 */
package com.elvafen.remotecontrol.settings.rbr

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.databinding.ItemFacilityDeviceBinding
import com.elvafen.remotecontrol.model.app.HmipDevice

/**
 * The HmIP devices of one room (or the repeaters) by name; a click hands the device to onDeviceClick.
 */
class FacilityDeviceListAdapter(
    private val devices: List<HmipDevice>,
    private val onDeviceClick: (HmipDevice) -> Unit
) : RecyclerView.Adapter<FacilityDeviceListAdapter.DeviceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder =
        DeviceViewHolder(ItemFacilityDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = devices[position]
        // The name is shown as stored, with no fallback text.
        holder.viewBinding.txvDeviceName.text = device.name
        holder.viewBinding.root.setOnClickListener { onDeviceClick(device) }
    }

    override fun getItemCount(): Int = devices.size

    class DeviceViewHolder(val viewBinding: ItemFacilityDeviceBinding) : RecyclerView.ViewHolder(viewBinding.root)
}
