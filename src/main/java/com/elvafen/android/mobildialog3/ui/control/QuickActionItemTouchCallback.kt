package com.elvafen.android.mobildialog3.ui.control

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets the items of a list or grid be dragged to a new place; the drag is started by the adapter
 * (through the screen's `onStartDrag`), not by a long press.
 */
class QuickActionItemTouchCallback(private val adapter: ItemMoveListener) : ItemTouchHelper.Callback() {

    /**
     * An adapter whose items can be moved.
     */
    interface ItemMoveListener {
        /** Moves the item at [fromPosition] to [toPosition] while it is dragged. */
        fun onItemMove(fromPosition: Int, toPosition: Int)

        /** The dragged item was dropped at its new place. */
        fun onItemDropped()
    }

    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // swiping is not enabled
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter.onItemDropped()
    }
}
