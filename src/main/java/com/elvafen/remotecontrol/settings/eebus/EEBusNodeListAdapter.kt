/*
 * A RecyclerView adapter over a node list fixed at construction. Each bind sets the row's name
 * text and a fresh click listener that captures the node at that position.
 */
package com.elvafen.remotecontrol.settings.eebus

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.databinding.ItemEebusNodeBinding
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode

/**
 * The SHIP nodes of one list (trusted or available) by name; a click hands the node to onNodeClick.
 */
class EEBusNodeListAdapter(
    private val nodes: List<EEBusShipNode>,
    private val onNodeClick: (EEBusShipNode) -> Unit
) : RecyclerView.Adapter<EEBusNodeListAdapter.NodeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NodeViewHolder =
        NodeViewHolder(ItemEebusNodeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: NodeViewHolder, position: Int) {
        val node = nodes[position]
        // A node with a null name shows the default name string from the row's context. A row
        // therefore never keeps a name left over from a previous node.
        holder.viewBinding.txvNodeName.text =
            node.name ?: holder.viewBinding.root.context.getString(R.string.ti_eebusSettings_view_defaultName_label)
        holder.viewBinding.root.setOnClickListener { onNodeClick(node) }
    }

    override fun getItemCount(): Int = nodes.size

    class NodeViewHolder(val viewBinding: ItemEebusNodeBinding) : RecyclerView.ViewHolder(viewBinding.root)
}
