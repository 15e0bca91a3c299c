/*
 * Adapts a no-argument callback into a Retrofit response handler, ignoring the response entirely.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

private class HttpRestApiServiceSetHmipDeviceName2 constructor(
    private val callback: () -> Any?
) : (Response<Unit>) -> Any? {

    override fun invoke(it: Response<Unit>) = callback()

}
