/*
 * Lists quick action states as tappable rows; a tap reports the row's current adapter position to
 * the listener, not the state itself. Drawing a row is done in a shared companion function. This
 * lets a single state, even a null one, be shown in the same row layout outside this list.
 */
package com.elvafen.android.mobildialog3.ui.control

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.databinding.ItemQuickActionStateBinding
import com.elvafen.remotecontrol.model.app.QuickActionState

/**
 * The modules an away mode can be set for, one row each; a tap selects the row's state.
 */
class QuickActionSubAdapter(
    private val states: List<QuickActionState>,
    private val listener: QuickActionSubAdapterListener
) : RecyclerView.Adapter<QuickActionSubAdapter.ViewHolder>() {

    interface QuickActionSubAdapterListener {
        fun onStateSelected(position: Int)
    }

    class ViewHolder(val binding: ItemQuickActionStateBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemQuickActionStateBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindState(holder.binding, states[position])
        holder.binding.root.setOnClickListener { listener.onStateSelected(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = states.size

    companion object {
        /** Shows a state: its module's name (all modules without one) and whether a mode is set. */
        fun bindState(binding: ItemQuickActionStateBinding, state: QuickActionState?) {
            val name = state?.facilityModuleReference?.displayName
            // A null state, or a state without a module reference, is labelled as all modules.
            if (name != null) binding.txvName.text = name else binding.txvName.setText(R.string.ti_quickAction_holiday_allModules_label)
            // With no state or no quick mode, the text is set to empty, so a reused row does not
            // keep an earlier range.
            binding.txvState.text = state?.quickMode?.let { com.elvafen.remotecontrol.utils.DateTimeUtils.formatRange(it) } ?: ""
        }
    }
}
