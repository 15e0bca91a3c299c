/*
 * Polls the public backend status for the holder's serial number every half second until the
 * manager reports the gateway network-bound, then calls onOnline.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import android.util.Log
import com.elvafen.remotecontrol.repository.PublicRepository
import kotlinx.coroutines.delay

/** wait for backend to see gateway online */
internal suspend fun waitForBackendOnline(holder: NetworkConfigDataHolder, onOnline: () -> Unit) {
    while (!GatewayConnectionManager.getGatewayNetworkBound()) {
        // A null status is ignored, and request failures go to the no-op handler.
        PublicRepository.getPublicGatewayStatus(holder.serialNumber, { it?.let(FacilityStatusHandler::handleFacilityStatus) ?: Unit }, WaitForConnectionDoNothing)
        if (GatewayConnectionManager.getGatewayNetworkBound().not()) delay(500)
    }
    Log.d(GatewayConnectionManager.logTag, "backend sees gateway online")

    onOnline()
}
