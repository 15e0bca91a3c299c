/*
 * asks the service to trigger a migration; failures reach onError through the default http error
 * handler
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService

suspend fun triggerMigrationRequest(
    onSuccess: () -> Any,
    onError: () -> Any,
) {
    HttpRestApiService.triggerMigration(onSuccess, DefaultRepository.createDefaultHttpErrorHandler(onError))

}
