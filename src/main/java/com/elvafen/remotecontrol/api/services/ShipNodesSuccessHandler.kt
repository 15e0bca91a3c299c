/*
 * Converts a list of API devices into EEBusShipNode objects in a single ShipNodeConverter call and
 * passes that list to onSuccess, returning the callback's result.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.remotecontrol.api.converter.ShipNodeConverter
import com.elvafen.remotecontrol.api.model.ApiShipDevice

internal class ShipNodesSuccessHandler(
    private val onSuccess: (List<EEBusShipNode>) -> Any?
) : (List<ApiShipDevice>) -> Any? {

    override fun invoke(devices: List<ApiShipDevice>): Any? {
        // The callback runs whatever the converter returns, so an empty input list still reaches
        // onSuccess.
        val shipNodes = ShipNodeConverter.toShipNodes(devices)
        return onSuccess(shipNodes)
    }
}
