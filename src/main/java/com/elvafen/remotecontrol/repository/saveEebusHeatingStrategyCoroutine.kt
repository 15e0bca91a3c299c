/*
 * Sends a heating strategy to the REST service along with the repository's default HTTP error
 * handler, which is built around onDone.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffsets
import com.elvafen.remotecontrol.api.services.HttpRestApiService

internal suspend fun saveEebusHeatingStrategyCoroutine(strategy: ApiEMStrategyWithOffsets?, onDone: () -> Unit) {
    // A null strategy returns at once, and onDone is never called.
    if (strategy == null) {
        return
    }
    val httpErrorHandler = DefaultRepository.createDefaultHttpErrorHandler(onDone)
    HttpRestApiService.saveEebusHeatingStrategy(strategy, httpErrorHandler)
}
