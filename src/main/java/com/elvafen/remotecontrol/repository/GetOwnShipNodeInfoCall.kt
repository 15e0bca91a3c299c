/*
 * Requests the own ship node's info from HttpRestApiService, passing the result, which may be
 * null, to onSuccess and HTTP errors to onFailure.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import kotlinx.coroutines.CoroutineScope

class GetOwnShipNodeInfoCall(
    private val onSuccess: (EEBusShipNode?) -> Unit,
    private val onFailure: () -> Unit
) {

    suspend fun invoke(scope: CoroutineScope) {
        HttpRestApiService.getOwnShipNodeInfo(
            onSuccess,
            DefaultRepository.createDefaultHttpErrorHandler(onFailure)
        )
    }
}
