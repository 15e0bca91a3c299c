package com.elvafen.remotecontrol.api.services

import retrofit2.Response

/** Ignores the response and returns the result of [n]. */
internal class HttpRestApiServiceWriteTimePrograms14(
    private val n: () -> Any
) : (Response<Unit>) -> Any {
    /**
     * The response status is dropped, so a failed write still yields n's value.
     */
    override fun invoke(response: Response<Unit>): Any = n()
}
