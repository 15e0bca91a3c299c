/*
 * Binds a fixed list of API environment references to rows, each showing the type name and URL; a
 * tap on a row passes that row's reference to the listener. The list is only read by position and
 * is never changed here.
 */
package com.elvafen.android.mobildialog3.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.databinding.ItemApiTypeBinding
import com.elvafen.android.mobildialog3.model.ApiTypeReference

/**
 * The API environments to choose from, each with its type and URL.
 */
class ApiTypeAdapter(
    private val apiTypeReferences: List<ApiTypeReference>,
    private val listener: OnApiTypeSelectedListener
) : RecyclerView.Adapter<ApiTypeAdapter.ViewHolder>() {

    interface OnApiTypeSelectedListener {
        fun onApiTypeSelected(apiTypeReference: ApiTypeReference)
    }

    class ViewHolder(val binding: ItemApiTypeBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemApiTypeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reference = apiTypeReferences[position]
        holder.binding.txvType.text = reference.type.name
        holder.binding.txvUrl.text = reference.url
        /**
         * The click handler captures the reference bound at this position, so a recycled holder
         * reports whatever it was last bound to.
         */
        holder.binding.root.setOnClickListener { listener.onApiTypeSelected(reference) }
    }

    override fun getItemCount() = apiTypeReferences.size
}
