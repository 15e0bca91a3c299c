/*
 * Binds one row per FacilityModule into a RecyclerView. Each row shows the module name, an edit
 * control and a nested list of its devices. Taps on the edit control and on a nested device go to
 * the optional RoomSettingsListener, together with the module that owns the row, so a null
 * listener makes every tap do nothing. The row whose module id equals
 * RbrSettingsFragment.ZZZ_REPEATER_HACK_ID gets its edit control disabled.
 */
package com.elvafen.remotecontrol.settings.rbr

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.ui.location.RbrSettingsFragment
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.android.mobildialog3.databinding.ItemRoomSettingsBinding

class RoomSettingsListAdapter(
    private val facilityModules: List<FacilityModule>,
    private val listener: RoomSettingsListener?
) : RecyclerView.Adapter<RoomSettingsListAdapter.RoomSettingsViewHolder>() {

    override fun onBindViewHolder(holder: RoomSettingsViewHolder, position: Int) {
        val facilityModule = facilityModules[position]
        holder.viewBinding.txvName.text = facilityModule.name

        holder.viewBinding.txvEditText.setOnClickListener { _ ->
            listener?.onModuleSelected(facilityModule)
        }

        // The flag is worked out again on every bind, because a recycled holder still carries the
        // enabled state of the row it showed before.
        val isNormalRoom = facilityModule.id != RbrSettingsFragment.ZZZ_REPEATER_HACK_ID
        ViewUtils.setViewsEnabled(isNormalRoom, holder.viewBinding.txvEditText)

        // A fresh nested adapter and layout manager are created on each bind, so the device list
        // always matches the module now at this position.
        holder.viewBinding.recyclerView.adapter = FacilityDeviceListAdapter(facilityModule.hmipDevices) { device ->
            listener?.onDeviceSelected(facilityModule, device)
        }
        holder.viewBinding.recyclerView.layoutManager = LinearLayoutManager(holder.viewBinding.root.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomSettingsViewHolder {
        return RoomSettingsViewHolder(ItemRoomSettingsBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = facilityModules.size

    inner class RoomSettingsViewHolder(val viewBinding: ItemRoomSettingsBinding) : RecyclerView.ViewHolder(viewBinding.root)
}
