package com.elvafen.remotecontrol.assistants.rbr

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.databinding.ItemRbrRoomBinding
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.ImagePickerHelper

/**
 * The rooms the assistant offers for a device, each with its name and its own picture where one
 * is stored; a tap hands the room to the listener.
 */
class RoomListAdapter(
    private val rooms: List<FacilityModule>,
    private val facilitySerial: String,
    private val listener: OnRoomClickListener
) : RecyclerView.Adapter<RoomListAdapter.ViewHolder>() {

    interface OnRoomClickListener {
        fun onFacilityModuleClick(facilityModule: FacilityModule)
    }

    class ViewHolder(val binding: ItemRbrRoomBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemRbrRoomBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val room = rooms[position]
        holder.binding.roomName.text = room.name
        holder.binding.roomIcon.setImageDrawable(ImagePickerHelper.loadCustomIcon(facilitySerial, room))
        holder.itemView.setOnClickListener { listener.onFacilityModuleClick(room) }
    }

    override fun getItemCount() = rooms.size
}
