/*
 * Declares Retrofit suspend calls for authentication, exchanging a password request for a token or
 * posting a token request.
 */
package com.elvafen.android.mobildialog3.api

import com.elvafen.remotecontrol.api.model.ApiPasswordAuthenticationRequest
import com.elvafen.remotecontrol.api.model.ApiResponse
import com.elvafen.remotecontrol.api.model.ApiTokenAuthenticationRequest
import com.elvafen.remotecontrol.api.model.ApiTokenResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * API endpoint definition for authentication API calls (password or token).
 *
 */
interface AuthenticationServiceInterface {
    /**
     * The Response wrapper lets callers inspect the status before the body.
     */
    @POST("account/authentication/v1/token/new")
    suspend fun requestToken(@Body authentication: ApiPasswordAuthenticationRequest): Response<ApiResponse<ApiTokenResponse>>

    /**
     * With a Unit body, success or failure is read only from the status.
     */
    @POST("account/authentication/v1/authenticate")
    suspend fun authenticate(@Body authentication: ApiTokenAuthenticationRequest): Response<Unit>
}
