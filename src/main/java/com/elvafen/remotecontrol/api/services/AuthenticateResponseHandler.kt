/*
 * Ignores the authentication response, whatever its status, and returns what n yields.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

internal class AuthenticateResponseHandler<T>(private val n: () -> T) : (Response<Unit>) -> T {
    override fun invoke(it: Response<Unit>): T {
        return n()
    }
}
