/*
 * Turns two known spine-report failure reasons into an empty report list for the result callback.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.model.app.report.ReportItem

internal class RequestSpineReportErrorHandler(private val onResult: (List<ReportItem>) -> Unit) : ((HttpError?) -> Unit) {

    override fun invoke(error: HttpError?) {
        handleError(error)
    }

    fun handleError(error: HttpError?) {
        // A null error or any other reason leaves onResult uncalled.
        if (error?.reason == "SPINE_NOT_SUPPORTED_BY_FACILITY" ||
            error?.reason == "NO_METERING_INFO_AVAILABLE") {
            onResult(emptyList())
        }
    }
}
