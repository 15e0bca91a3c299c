/*
 * Requests a token by packing username, password and clientId, in that order, into an
 * ApiPasswordAuthenticationRequest. The request goes out through the authenticationInterface that
 * is reached statically on HttpRestApiService.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiPasswordAuthenticationRequest
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiTokenResponse

import retrofit2.Response

internal suspend fun getAuthenticationToken(
        service: HttpRestApiService,
        username: String,
        password: String,
        clientId: String
): Response<ApiResponse<ApiTokenResponse>> =
        HttpRestApiService.authenticationInterface.requestToken(
                ApiPasswordAuthenticationRequest(username, password, clientId)
        )
