/*
 * Adapts an optional callback into a response handler; when the callback is null, invoke does
 * nothing and returns null.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

private class HttpRestApiServiceTriggerMigration2 constructor(
    private val callback: (() -> Any?)?
) : (Response<Unit>) -> Any? {

    override fun invoke(it: Response<Unit>) = callback?.invoke()

}
