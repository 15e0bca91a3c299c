/*
 * Two mappers turn SHIP devices into EEBusShipNodes: one for the app's own device and one for the
 * API's device list. For the list, the trust, connection and availability flags all come from one
 * state text.
 */
package com.elvafen.remotecontrol.api.converter

import android.util.Log
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode.EEBusTrustConnectionState
import com.elvafen.remotecontrol.api.model.ApiOwnShipDevice
import com.elvafen.remotecontrol.api.model.ApiShipDevice
import com.elvafen.remotecontrol.utils.LogTags

/**
 * Turns the EEBus SHIP devices of the API into ship nodes.
 */
object ShipNodeConverter {
    /**
     * The tag under which state texts that cannot be parsed are logged.
     */
    private val TAG = LogTags.getTag(this)

    /**
     * A missing ski becomes "", and a null spine flag reads as false.
     */
    fun toShipNode(device: ApiOwnShipDevice): EEBusShipNode =
        EEBusShipNode(
            ski = device.ski ?: "",
            brand = device.brand,
            type = device.type,
            model = device.model,
            isSpineEnabled = device.spine_enabled == true
        )

    /**
     * The state names whether the node is available, trusted and connected; devices without a ski
     * are left out.
     */
    fun toShipNodes(devices: List<ApiShipDevice>): List<EEBusShipNode> =
        devices.mapNotNull { device ->
            val ski = device.ski ?: return@mapNotNull null
            // The state text is upper-cased and looked up; an unknown text is logged and gives
            // null. A null state makes all three flags false.
            val state = device.state?.let {
                try {
                    EEBusTrustConnectionState.valueOf(it.uppercase())
                } catch (e: IllegalArgumentException) {
                    Log.e(TAG, "could not parse ship node state: $it", e)
                    null
                }
            }
            // Any known state except AVAILABLE_NOT_TRUSTED_NOT_CONNECTED counts as trusted. For
            // example, NOT_AVAILABLE_TRUSTED_CONNECTED gives trusted and connected but not
            // available, because its name does not start with "AVAILABLE".
            EEBusShipNode(
                ski = ski,
                brand = device.brand,
                type = device.type,
                model = device.model,
                name = device.instanceName,
                isTrusted = state != null && state != EEBusTrustConnectionState.AVAILABLE_NOT_TRUSTED_NOT_CONNECTED,
                isConnected = state == EEBusTrustConnectionState.AVAILABLE_TRUSTED_CONNECTED
                        || state == EEBusTrustConnectionState.NOT_AVAILABLE_TRUSTED_CONNECTED,
                isAvailable = state?.name?.startsWith("AVAILABLE") == true
            )
        }
}
