/*
 * Asks the REST service to create a new migration token; onSuccess must accept a null wrapper, and
 * failures reach onError through the default HTTP error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.model.MigrationTokenWrapper
import com.elvafen.remotecontrol.api.services.HttpRestApiService

suspend fun getNewMigrationTokenRequest(
    onSuccess: (MigrationTokenWrapper?) -> Any,
    onError: () -> Any?
) {
    HttpRestApiService.createNewMigrationToken(
        onSuccess,
        DefaultRepository.createDefaultHttpErrorHandler(
            onError
        )
    )
}
