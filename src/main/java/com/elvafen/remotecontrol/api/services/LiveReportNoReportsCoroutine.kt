/*
 * Hands an empty report list to the handler and suspends until it returns.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.model.app.report.ReportItem

internal suspend fun liveReportNoReportsCoroutine(handler: suspend (List<ReportItem>) -> Any?) {
    handler(emptyList())
}
