package com.elvafen.android.mobildialog3.ui.control

import androidx.recyclerview.widget.RecyclerView

/**
 * Told by [QuickActionAdapter] when the drag handle of an item is touched, so the screen can
 * start dragging it.
 */
interface QuickActionItemListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
