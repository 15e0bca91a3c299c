/*
 * Runs n for any session-deletion response, without reading its status or body.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

internal class DeleteHttpSessionResponseHandler(private val n: () -> Unit) : (Response<Unit>) -> Unit {
    override fun invoke(it: Response<Unit>) {
        n()
    }
}
