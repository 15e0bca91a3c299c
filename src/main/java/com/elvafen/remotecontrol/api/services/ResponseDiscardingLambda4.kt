/*
 * Turns a no-argument action into a Retrofit response handler that ignores the response.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

internal class ResponseDiscardingLambda4(private val action: () -> Any?) : (Response<Unit>) -> Any? {

    override fun invoke(response: Response<Unit>) = action()

}
