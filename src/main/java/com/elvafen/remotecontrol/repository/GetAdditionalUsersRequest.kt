/*
 * Fetches the additional users over REST, passing the list straight to onSuccess and routing
 * failures to onError through the default HTTP error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.android.mobildialog3.model.account.AdditionalUser

suspend fun getAdditionalUsersRequest(
    onSuccess: (List<AdditionalUser>) -> Unit,
    onError: () -> Unit
) {
    HttpRestApiService.getAdditionalUsers(
        onSuccess,
        DefaultRepository.createDefaultHttpErrorHandler(
            onError
        )
    )
}
