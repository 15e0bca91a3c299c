/*
 * A RecyclerView adapter over a template list fixed at construction. Each bind writes only the
 * template's name. The click handler looks up the template when the row is tapped, not when it is
 * bound.
 */
package com.elvafen.remotecontrol.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.databinding.ItemTimeProgramTemplateBinding
import com.elvafen.remotecontrol.model.app.TimeProgramTemplate

/**
 * The names of the saved time-program templates, one row each; a tap hands the template and the
 * row to [onTemplateClicked].
 */
class TimeProgramTemplateNameAdapter(
    private val templates: List<TimeProgramTemplate>,
    private val onTemplateClicked: (TimeProgramTemplate, View) -> Unit
) : RecyclerView.Adapter<TimeProgramTemplateNameAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemTimeProgramTemplateBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemTimeProgramTemplateBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.txvName.text = templates[position].name
        /**
         * The template is found by the holder's bindingAdapterPosition at tap time rather than the
         * captured position. A holder that has moved to a new position therefore hands on the
         * template it currently shows.
         */
        holder.binding.root.setOnClickListener { v -> onTemplateClicked(templates[holder.bindingAdapterPosition], v) }
    }

    override fun getItemCount(): Int = templates.size
}
