/*
 * sends the node's ski to the service's trust call; failures reach onError through the default
 * http error handler
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.remotecontrol.api.services.HttpRestApiService

suspend fun trustEebusDeviceRequest(
    node: EEBusShipNode,
    onSuccess: () -> Unit,
    onError: () -> Unit,
) {
    val ski = node.ski
    HttpRestApiService.trustDevice(ski, onSuccess, DefaultRepository.createDefaultHttpErrorHandler(onError))
}
