package com.elvafen.remotecontrol.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every tile of a grid the same margin on each side, so neighbouring tiles are twice that
 * apart.
 */
class RoomDividerDecoration(private val marginPx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(marginPx, marginPx, marginPx, marginPx)
    }
}
