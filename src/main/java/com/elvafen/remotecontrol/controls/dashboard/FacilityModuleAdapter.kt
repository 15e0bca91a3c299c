package com.elvafen.remotecontrol.controls.dashboard

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.databinding.ItemFacilityModuleBinding
import com.elvafen.android.mobildialog3.ui.control.QuickActionItemTouchCallback
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.QuickModeIconResolver
import com.elvafen.remotecontrol.utils.TemperatureFormatter
import com.elvafen.remotecontrol.utils.ViewUtils
import org.threeten.bp.LocalDateTime
import java.util.Collections

/**
 * The dashboard tiles of the selected facility's modules: name and the temperature (or level) it
 * is set to, or its measured temperature where the user chose to see that. A tap opens the module,
 * a long press starts dragging the tile to a new place.
 */
class FacilityModuleAdapter(
    selectedFacility: Facility?,
    private val items: MutableList<FacilityModule>,
    private val moduleClickListener: ModuleClickListener,
    private val dragStartListener: DragStartListener
) : RecyclerView.Adapter<FacilityModuleAdapter.ViewHolder>(), QuickActionItemTouchCallback.ItemMoveListener {

    interface ModuleClickListener {
        fun onModuleClick(facilityModule: FacilityModule)
    }

    interface DragStartListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)

        /** The tiles were dropped in a new order. */
        fun updateTileSortation()
    }

    class ViewHolder(val binding: ItemFacilityModuleBinding) : RecyclerView.ViewHolder(binding.root)

    var selectedFacility: Facility? = selectedFacility
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun getItems(): List<FacilityModule> = items

    override fun getItemCount() = items.size

    override fun getItemId(position: Int): Long = items[position].let { "${it.type}/${it.id}".hashCode().toLong() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemFacilityModuleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val module = items[position]
        val binding = holder.binding
        binding.txvModuleName.text = module.getDisplayedName()
        // time programs are read at the system's time, the phone's while it is not known
        val time = selectedFacility?.systemControlStatus?.systemControllerTime ?: LocalDateTime.now()
        binding.txvModuleTemperature.text = when {
            module.type == FacilityModuleType.VENTILATION -> module.getCurrentIntSetPoint(time)?.toString() ?: "--"
            module.showCurrentTemperature -> TemperatureFormatter.format(module.measuredTemperature, false, 0.3f)
            else -> TemperatureFormatter.format(module.getCurrentTemperatureSetPoint(time), false, 0.3f)
        }
        val quickMode = module.quickMode?.quickMode
        if (quickMode != null) {
            binding.imgModuleQuickMode.setImageResource(QuickModeIconResolver.getIconResId(quickMode, true))
            ViewUtils.show(binding.imgModuleQuickMode)
        } else {
            ViewUtils.hide(binding.imgModuleQuickMode)
        }
        // values not yet confirmed by the system, and those of an offline facility, are dimmed
        ViewUtils.applySyncState(if (selectedFacility?.isOffline == true) null else module.syncState ?: SyncState.SYNCED, binding.root)
        binding.root.setOnClickListener { moduleClickListener.onModuleClick(module) }
        binding.root.setOnLongClickListener {
            dragStartListener.onStartDrag(holder)
            true
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        Collections.swap(items, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemDropped() {
        dragStartListener.updateTileSortation()
    }
}
