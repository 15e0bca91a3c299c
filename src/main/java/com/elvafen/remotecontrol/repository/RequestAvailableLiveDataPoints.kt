/*
 * Requests live report data for the caller's callback, then spine report data, whose items the
 * callback object stores as spine live data.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.report.ReportItem

suspend fun requestAvailableLiveDataPoints(callback: (suspend (List<ReportItem>) -> Unit)) {
    HttpRestApiService.requestLiveReportData(callback)
    HttpRestApiService.requestSpineReportData(RequestAvailableLiveDataPointsCallback)
}
