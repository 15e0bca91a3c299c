/*
 * Requests the Eebus settings info, delivered to onSuccess as an ApiEMStrategiesResponse; failures
 * reach onError through the repository's default HTTP error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.model.ApiEMStrategiesResponse
import com.elvafen.remotecontrol.api.services.HttpRestApiService

suspend fun getEebusSettingsInfoRequest(
    onSuccess: (ApiEMStrategiesResponse) -> Unit,
    onError: () -> Unit
) {
    HttpRestApiService.getEebusSettingsInfo(
        onSuccess,
        DefaultRepository.createDefaultHttpErrorHandler(
            onError
        )
    )
}
