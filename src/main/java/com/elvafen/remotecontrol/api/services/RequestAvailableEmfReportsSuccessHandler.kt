package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.converter.PvMeteringInfoConverter
import com.elvafen.remotecontrol.api.model.ApiEmfCapableDevice
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.model.app.report.ReportItem

/**
 * Adapts a device list to the report callback: the devices are converted to report items first,
 * then handed to the suspend callback.
 */
class RequestAvailableEmfReportsSuccessHandler(
    private val onReports: suspend (reports: List<ReportItem>) -> Unit
) {

    /**
     * Processes a list of [ApiEmfCapableDevice] objects, converts them into a list of
     * [ReportItem], and invokes the provided callback with the result.
     *
     * @param devices List of API devices with EMF capabilities.
     */
    suspend fun invokeWithDevices(devices: List<ApiEmfCapableDevice>, syncStates: List<ApiSyncState>) {
        onReports.invoke(PvMeteringInfoConverter.convert(devices))
    }


}
