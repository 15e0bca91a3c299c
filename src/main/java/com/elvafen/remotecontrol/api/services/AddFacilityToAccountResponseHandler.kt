/*
 * Turns any registration response, success or error, into the result of n, ignoring its content.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

internal class AddFacilityToAccountResponseHandler<T>(private val n: () -> T) : (Response<Unit>) -> T {
    override fun invoke(it: Response<Unit>): T {
        return n()
    }
}
