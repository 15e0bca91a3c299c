/*
 * Produces the result of n for any change-password response, without inspecting the response's
 * status or body.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

/**
 * The Class ChangePasswordResponseHandler.
 */
internal class ChangePasswordResponseHandler<T>(private val n: () -> T) : (Response<Unit>) -> T {
    override fun invoke(it: Response<Unit>): T {
        return n()
    }
}
