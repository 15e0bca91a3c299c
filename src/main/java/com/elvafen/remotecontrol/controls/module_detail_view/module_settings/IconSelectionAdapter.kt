/*
 * Shows a fixed list of IconId values in a RecyclerView, one cell per entry. Each bind sets the
 * cell's label from the icon's name and routes a tap to the IconSelectionListener given at
 * construction. The adapter never changes the list and sends no change notifications, so the item
 * count and positions stay as built.
 */
package com.elvafen.remotecontrol.controls.module_detail_view.module_settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.databinding.ItemIconSelectionBinding
import com.elvafen.remotecontrol.model.app.IconId

/**
 * A grid cell per icon, labelled with the icon's name; a click hands the icon to the listener.
 */
class IconSelectionAdapter(
    private val icons: List<IconId>,
    private val listener: IconSelectionListener
) : RecyclerView.Adapter<IconSelectionAdapter.IconViewHolder>() {

    interface IconSelectionListener {
        fun onIconSelected(icon: IconId)
    }

    /**
     * The view is inflated against the parent for its layout params but not attached, because
     * RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder =
        IconViewHolder(ItemIconSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        val icon = icons[position]
        holder.viewBinding.txvIconName.text = icon.name
        // The lambda captures this bind's icon, so a recycled holder gets a new click listener
        // with its new icon every time it is bound.
        holder.viewBinding.root.setOnClickListener { listener.onIconSelected(icon) }
    }

    override fun getItemCount(): Int = icons.size

    class IconViewHolder(val viewBinding: ItemIconSelectionBinding) : RecyclerView.ViewHolder(viewBinding.root)
}
