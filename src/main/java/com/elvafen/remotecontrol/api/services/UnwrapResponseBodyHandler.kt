/*
 * Passes a Retrofit response's body to handler, and body() is null for unsuccessful responses.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

internal class UnwrapResponseBodyHandler(
        private val handler: Function1<Any?, Any?>
) : Function1<Response<*>, Any?> {
    override operator fun invoke(response: Response<*>): Any? = handler(response.body())
}
