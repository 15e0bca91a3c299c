/*
 * Wraps a no-argument callback as a Response<Unit> handler, so the response's status and body are
 * discarded.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

private class HttpRestApiServiceSetRepeaterName2 constructor(
    private val callback: () -> Any?
) : (Response<Unit>) -> Any? {

    override fun invoke(it: Response<Unit>) = callback()

}
