/*
 * Shows quick actions from a mutable list, which the adapter reorders itself while a row is
 * dragged. Touching a row's drag handle asks the item listener to start a drag. The touch callback
 * then reports each move, which swaps the two entries and notifies the view. A tap on a row sends
 * the entry now at that position to the adapter listener.
 */
package com.elvafen.android.mobildialog3.ui.control

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.databinding.ItemQuickActionBinding
import com.elvafen.remotecontrol.model.app.QuickActionContainer
import java.util.Collections

/**
 * The quick actions of the facility, one row each (icon, label, text); a row can be dragged by
 * its handle to sort the list.
 */
class QuickActionAdapter(
    private val quickActions: MutableList<QuickActionContainer>,
    private val adapterListener: QuickActionAdapterListener,
    private val itemListener: QuickActionItemListener
) : RecyclerView.Adapter<QuickActionAdapter.ViewHolder>(), QuickActionItemTouchCallback.ItemMoveListener {

    interface QuickActionAdapterListener {
        fun onItemClicked(quickActionContainer: QuickActionContainer)
    }

    class ViewHolder(val binding: ItemQuickActionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemQuickActionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val container = quickActions[position]
        holder.binding.imgIcon.setImageResource(container.icon)
        holder.binding.txvLabel.setText(container.label)
        holder.binding.txvText.setText(container.text)
        /**
         * The entry is looked up by the holder's current adapter position, not the position it was
         * bound at. A row moved by dragging therefore reports the action it now shows.
         */
        holder.binding.root.setOnClickListener { adapterListener.onItemClicked(quickActions[holder.bindingAdapterPosition]) }
        holder.binding.imgDragHandle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) itemListener.onStartDrag(holder)
            // Returning false leaves the touch unconsumed, so the view's other touch handling
            // still runs.
            false
        }
    }

    override fun getItemCount(): Int = quickActions.size

    /** A quick mode appears once in the list, so its value identifies the row. */
    override fun getItemId(position: Int): Long = quickActions[position].quickModeValue.ordinal.toLong()

    @SuppressLint("NotifyDataSetChanged")
    fun refresh() = notifyDataSetChanged()

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // The list passed in is changed in place, so its owner sees the new order.
        Collections.swap(quickActions, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemDropped() {
    }
}
