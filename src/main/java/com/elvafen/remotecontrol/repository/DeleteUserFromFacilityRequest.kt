/*
 * Removes an account from the facility over REST; onSuccess passes straight through, while onError
 * is wrapped in the repository's default HTTP error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService

suspend fun deleteUserFromFacilityRequest(
    accountId: String,
    onSuccess: () -> Unit,
    onError: () -> Unit
) {
    HttpRestApiService.deleteUserFromFacility(
        accountId,
        onSuccess,
        DefaultRepository.createDefaultHttpErrorHandler(
            onError
        )
    )
}
