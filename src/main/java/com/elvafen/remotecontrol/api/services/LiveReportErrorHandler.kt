package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.model.app.report.ReportItem
import kotlinx.coroutines.launch

/**
 * Any other reason, or a null error, is dropped and the handler is never called.
 */
private fun liveReportErrorHandler(error: HttpError?, handler: suspend (List<ReportItem>) -> Any?) {
    // No reports yet: hand an empty list to the caller instead of an error
    if (error?.reason == "NO_REPORTS_AVAILABLE") {
        // Launched because the handler suspends but this function does not.
        PollingBackgroundManager.scope.launch {
            liveReportNoReportsCoroutine(handler)
        }
    }
}
