package com.elvafen.android.mobildialog3.ui.control

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.databinding.ItemQuickActionToggleBinding
import com.elvafen.remotecontrol.model.app.QuickActionState

/**
 * One switch per state of a quick action (the whole facility first, then each module); the
 * switch is on while the state has a quick mode.
 */
class QuickActionStateToggleAdapter(
    private val states: List<QuickActionState>,
    private val listener: QuickActionStateToggleListener
) : RecyclerView.Adapter<QuickActionStateToggleAdapter.ViewHolder>() {

    interface QuickActionStateToggleListener {
        fun onSwitchCheckedChanged(checked: Boolean, position: Int)
    }

    class ViewHolder(val binding: ItemQuickActionToggleBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemQuickActionToggleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val state = states[position]
        val name = state.facilityModuleReference?.displayName
        if (name != null) holder.binding.switchState.text = name else holder.binding.switchState.setText(R.string.ti_quickAction_holiday_allModules_label)
        // The listener is removed while the checked state is set, so binding reports no change.
        holder.binding.switchState.setOnCheckedChangeListener(null)
        holder.binding.switchState.isChecked = state.quickMode != null
        holder.binding.switchState.setOnCheckedChangeListener { _, checked ->
            listener.onSwitchCheckedChanged(checked, holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount(): Int = states.size

    override fun getItemId(position: Int): Long = position.toLong()
}
