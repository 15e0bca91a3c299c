package com.elvafen.remotecontrol.assistants.networkmanagement

import android.util.Log
import com.elvafen.remotecontrol.repository.PublicRepository
import kotlinx.coroutines.delay

/** wait for backend to see gateway online */
internal suspend fun waitForBackendOnline(holder: NetworkConfigDataHolder, onOnline: () -> Unit) {
    // Ends only when gatewayNetworkBound turns true; callers bound it with withTimeout.
    while (!GatewayConnectionManager.gatewayNetworkBound) {
        PublicRepository.getPublicGatewayStatus(holder.serialNumber, ::handleFacilityStatus, ::doNothing)
        // Skips the 500 ms wait once the flag is set.
        if (GatewayConnectionManager.gatewayNetworkBound.not()) delay(500)
    }
    Log.d(GatewayConnectionManager.TAG, "backend sees gateway online")

    onOnline()
}
