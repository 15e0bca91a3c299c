package com.elvafen.android.mobildialog3.ui.report

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.elvafen.android.mobildialog3.model.ApiResponse
import com.elvafen.android.mobildialog3.model.report.ReportEmfData
import com.elvafen.android.mobildialog3.utils.DemoModeUtil
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

/**
 * Loads the EMF data of a device for the report detail chart: from the backend, or in demo mode
 * from the demo data; offline nothing is requested and the load fails at once.
 */
class EmfDateSelectionHelper {

    interface LoadCallback {
        fun onDataReceived(data: List<ReportEmfData>)

        fun onLoadError()
    }

    /**
     * Requests the periods of [timeRange] from [start] with [offset]; the answer goes to [callback]
     * on the main thread.
     */
    fun loadEmfData(
        context: Context,
        serialNumber: String,
        deviceId: String?,
        timeRange: String,
        function: String,
        energyType: String,
        start: String,
        offset: Int,
        callback: LoadCallback,
        isDemoMode: Boolean,
        isOfflineMode: Boolean
    ) {
        if (isDemoMode) {
            val report = DemoModeUtil(context).getEmfDeviceReport(context)?.body
            if (report != null) callback.onDataReceived(report) else callback.onLoadError()
            return
        }
        if (isOfflineMode) {
            callback.onLoadError()
            return
        }
        // the answer is handed on on the main thread, as the callback changes views
        val mainThread = Handler(Looper.getMainLooper())
        HttpRestApiService.emfServiceInterface
            .getReportData(serialNumber, deviceId, timeRange, function, energyType, start, offset)
            .enqueue(object : Callback<ApiResponse<ArrayList<ReportEmfData>>> {
                override fun onResponse(
                    call: Call<ApiResponse<ArrayList<ReportEmfData>>>,
                    response: Response<ApiResponse<ArrayList<ReportEmfData>>>
                ) {
                    val data = response.body()?.body
                    if (response.isSuccessful && data != null) {
                        mainThread.post { callback.onDataReceived(data) }
                    } else {
                        Logger.warn(LogTags.getTag(this), "EMF data not loaded: HTTP ${response.code()}")
                        mainThread.post { callback.onLoadError() }
                    }
                }

                override fun onFailure(call: Call<ApiResponse<ArrayList<ReportEmfData>>>, t: Throwable) {
                    Logger.error(LogTags.getTag(this), "EMF data not loaded", t)
                    mainThread.post { callback.onLoadError() }
                }
            })
    }
}
