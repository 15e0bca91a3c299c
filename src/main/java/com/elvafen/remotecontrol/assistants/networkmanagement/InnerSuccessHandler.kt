/*
 * Receives a scanned network list, publishes it to the shared scanned-networks LiveData, then
 * calls onSuccess and returns its result.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import com.elvafen.android.mobildialog3.model.onboarding.WifiNetwork

internal class InnerSuccessHandler(private val onSuccess: () -> Any) : (List<WifiNetwork>) -> Any {
    override fun invoke(list: List<WifiNetwork>): Any {
        // post a copy of the scanned networks
        GatewayConnectionManager.scannedNetworksLiveData.postValue(ArrayList(list))
        return onSuccess()
    }
}
