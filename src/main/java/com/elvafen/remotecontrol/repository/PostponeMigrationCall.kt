/*
 * Sends a request through HttpRestApiService to postpone the migration, with success going to
 * onSuccess and HTTP errors to onFailure through the default error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import kotlinx.coroutines.CoroutineScope

class PostponeMigrationCall(
    private val onSuccess: () -> Any?,
    private val onFailure: () -> Any?
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        HttpRestApiService.postponeMigration(
            onSuccess,
            DefaultRepository.createDefaultHttpErrorHandler(onFailure)
        )
    }
}
