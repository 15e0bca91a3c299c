package com.elvafen.android.mobildialog3.api

import retrofit2.Response

/**
 * Hears the outcome of a call that AlertUtil re-sends after socket timeouts and resets: the
 * response of the attempt that got one (of any HTTP status), or the error that ended the attempts.
 */
interface RetryCallback<T> {
    fun onSuccess(response: Response<T>)
    fun onError(error: Throwable?)
}
