package com.elvafen.remotecontrol.api.services

import retrofit2.Response

/** Ignores the response and returns the result of [n]. */
internal class HttpRestApiServiceWriteTimePrograms16(
    private val n: () -> Any
) : (Response<Unit>) -> Any {
    /**
     * n runs whatever the response says; error responses are not reported.
     */
    override fun invoke(response: Response<Unit>): Any = n()
}
