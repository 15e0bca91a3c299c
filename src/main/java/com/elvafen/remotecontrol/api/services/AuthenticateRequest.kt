/*
 * A suspending request that sends the username, password and client id as one token authentication
 * request through an AuthenticationServiceInterface and returns the raw Retrofit response for a
 * handler to interpret.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.api.AuthenticationServiceInterface
import com.elvafen.remotecontrol.api.model.ApiTokenAuthenticationRequest

import retrofit2.Response

internal class AuthenticateRequest(private val username: String,
                                   private val password: String,
                                   private val clientId: String) : suspend (AuthenticationServiceInterface) -> Response<Unit> {

    override suspend fun invoke(service: AuthenticationServiceInterface): Response<Unit> {
        return service.authenticate(ApiTokenAuthenticationRequest(username, password, clientId))
    }
}
