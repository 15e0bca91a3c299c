/*
 * Invoking this handler with an invite response runs handleInviteResponse, which calls onSuccess
 * without reading the response.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

internal class InviteUserResponseHandler(
    private val onSuccess: () -> Unit
) : (Response<Unit>) -> Unit {

    override fun invoke(response: Response<Unit>) {
        handleInviteResponse(response)
    }

    fun handleInviteResponse(response: Response<Unit>) {
        onSuccess()
    }
}
