/*
 * Fetches all ship nodes through HttpRestApiService and gives the list to onSuccess, while HTTP
 * errors reach onFailure through the repository's default error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import kotlinx.coroutines.CoroutineScope

class GetShipNodesCall(
    private val onSuccess: (List<EEBusShipNode>) -> Any?,
    private val onFailure: () -> Any?,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        HttpRestApiService.getShipNodes(
            onSuccess,
            DefaultRepository.createDefaultHttpErrorHandler(onFailure)
        )
    }
}
