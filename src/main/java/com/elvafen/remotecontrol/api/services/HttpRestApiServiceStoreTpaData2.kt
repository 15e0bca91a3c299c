/*
 * Turns a Response<Unit> handler into a plain callback call, so the callback runs whether or not
 * the request succeeded.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

private class HttpRestApiServiceStoreTpaData2 constructor(
        private val callback: () -> Any?
): (Response<Unit>) -> Any? {

    override fun invoke(it: Response<Unit>) = callback()

}
