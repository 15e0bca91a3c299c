/*
 * Turns a successful live-report response into report items and passes them to the caller's
 * suspending handler, which then runs on the same coroutine.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.PvMeteringInfoConverter
import com.elvafen.remotecontrol.api.model.ApiLiveReportDeviceArray
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.model.app.report.ReportItem

internal suspend fun liveReportSuccessHandler(
    apiReport: ApiLiveReportDeviceArray,
    syncStates: List<ApiSyncState>,
    handler: suspend (List<ReportItem>) -> Any?,
) {
    // The converter gets both the device array and the sync states, while the handler only sees
    // the converted list.
    val livePowerReports = PvMeteringInfoConverter.convert(apiReport.devices, syncStates)
    handler(livePowerReports)
}
