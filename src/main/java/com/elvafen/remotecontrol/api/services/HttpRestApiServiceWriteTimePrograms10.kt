package com.elvafen.remotecontrol.api.services

import retrofit2.Response

/** Ignores the response and returns the result of [n]. */
internal class HttpRestApiServiceWriteTimePrograms10(
    private val n: () -> Any
) : (Response<Unit>) -> Any {
    /**
     * The caller gets n's value even when the response is an HTTP error.
     */
    override fun invoke(response: Response<Unit>): Any = n()
}
