/*
 * Completion handler that discards the Response and just calls onDone.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

private class HttpRestApiServiceRequestHvacMessageUpdate2(
    private val onDone: () -> Unit
) : (Response<Unit>) -> Unit {
    /**
     * Success and error status codes alike reach onDone, so any status check must happen before
     * this runs.
     */
    override fun invoke(response: Response<Unit>) {
        onDone()
    }
}
