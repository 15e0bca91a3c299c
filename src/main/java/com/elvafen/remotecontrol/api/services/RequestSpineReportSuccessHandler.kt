/*
 * Hands converted PV metering info from a spine report response to the result callback.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.PvMeteringInfoConverter
import com.elvafen.remotecontrol.api.model.ApiSpineTransientPvMeteringInfoResponse
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.model.app.report.ReportItem

internal class RequestSpineReportSuccessHandler(
    private val onResult: (List<ReportItem>) -> Unit,
) {

    suspend fun invokeWithResponse(it: ApiSpineTransientPvMeteringInfoResponse, syncStates: List<ApiSyncState>) {
        // A missing currentPVMeteringInfo yields an empty list; syncStates is not used here.
        onResult(it.currentPVMeteringInfo?.let { PvMeteringInfoConverter.convert(it) } ?: emptyList())
    }
}
