/*
 * Converts one API device into an EEBusShipNode with ShipNodeConverter, then hands that node to
 * onSuccess; unlike the other handlers in this package, it returns Unit rather than the callback's
 * result.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.remotecontrol.api.converter.ShipNodeConverter
import com.elvafen.remotecontrol.api.model.ApiOwnShipDevice

internal class OwnShipNodeSuccessHandler(
    private val onSuccess: (EEBusShipNode) -> Unit
) : (ApiOwnShipDevice) -> Unit {
    override fun invoke(device: ApiOwnShipDevice) {
        val shipNode = ShipNodeConverter.toShipNode(device)
        onSuccess(shipNode)
    }
}
