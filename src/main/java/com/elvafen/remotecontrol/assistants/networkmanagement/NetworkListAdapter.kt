package com.elvafen.remotecontrol.assistants.networkmanagement

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.databinding.ItemWifiNetworkBinding
import com.elvafen.android.mobildialog3.model.onboarding.WifiNetwork

/**
 * Lists Wi-Fi networks by SSID; a tap hands the network to the listener. It shows the list it is
 * given, so the owner changes that list and notifies.
 */
class NetworkListAdapter(
    private val networks: List<WifiNetwork>,
    private val listener: OnNetworkClickListener
) : RecyclerView.Adapter<NetworkListAdapter.ViewHolder>() {

    interface OnNetworkClickListener {
        fun onNetworkClicked(network: WifiNetwork)
    }

    class ViewHolder(val binding: ItemWifiNetworkBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemWifiNetworkBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val network = networks[position]
        holder.binding.ssidText.text = network.ssid
        holder.binding.root.setOnClickListener { listener.onNetworkClicked(network) }
    }

    override fun getItemCount() = networks.size
}
