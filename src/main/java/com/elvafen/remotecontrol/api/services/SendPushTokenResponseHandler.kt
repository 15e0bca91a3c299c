/*
 * Logs a debug message when the push token has been sent. The response body is never read, and the
 * handler returns Log.d's int result.
 */
package com.elvafen.remotecontrol.api.services

import android.util.Log
import retrofit2.Response

internal object SendPushTokenResponseHandler: (Response<Unit>) -> Int {
    override fun invoke(response: Response<Unit>): Int {
        return Log.d(HttpRestApiService.logTag, "push token sent successfully")
    }
}
