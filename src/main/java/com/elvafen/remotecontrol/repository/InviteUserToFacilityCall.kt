/*
 * Asks HttpRestApiService to invite the given user to the facility, then calls onSuccess, or
 * onFailure through the repository's default HTTP error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import kotlinx.coroutines.CoroutineScope

class InviteUserToFacilityCall(
    private val user: String,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        HttpRestApiService.inviteUserToFacility(
            user,
            onSuccess,
            DefaultRepository.createDefaultHttpErrorHandler(onFailure)
        )
    }
}
