/*
 * Logs a warning with the error's reason when sending the push token fails. If the error is null,
 * the message reads "null", and the handler returns Log.w's int result.
 */
package com.elvafen.remotecontrol.api.services

import android.util.Log
import com.elvafen.android.mobildialog3.model.HttpError

internal object SendPushTokenErrorHandler: (HttpError?) -> Int {
    override fun invoke(error: HttpError?): Int {
        return Log.w(HttpRestApiService.logTag, "error during send push token: ${error?.reason}")
    }
}
