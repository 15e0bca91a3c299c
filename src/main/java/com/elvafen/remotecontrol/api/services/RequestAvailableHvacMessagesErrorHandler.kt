/*
 * Logs a debug line when HVAC messages fail to update; the error itself is ignored.
 */
package com.elvafen.remotecontrol.api.services

import android.util.Log
import com.elvafen.android.mobildialog3.model.HttpError

object RequestAvailableHvacMessagesErrorHandler : (HttpError?) -> Int {

    override fun invoke(error: HttpError?) = Log.d(HttpRestApiService.logTag, "could not update HVAC messages")

}
