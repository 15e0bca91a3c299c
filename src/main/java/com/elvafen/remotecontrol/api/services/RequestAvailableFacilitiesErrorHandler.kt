/*
 * Logs a failed facilities request at error level with the error's reason, printing "null" when
 * absent.
 */
package com.elvafen.remotecontrol.api.services

import android.util.Log
import com.elvafen.android.mobildialog3.model.HttpError

object RequestAvailableFacilitiesErrorHandler : (HttpError?) -> Int {

    override fun invoke(error: HttpError?) = Log.e(HttpRestApiService.logTag, "GET /facilities returned error: ${error?.reason}")

}
