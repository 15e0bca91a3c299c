package com.elvafen.remotecontrol.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.services.ReportPolling
import com.elvafen.remotecontrol.model.app.report.ReportItem

/**
 * The report screen's data: the stored report items, kept fresh by the report polling while the
 * screen is shown.
 */
class ReportViewModel : ViewModel() {

    val reportItems: LiveData<List<ReportItem>> = BaseApplication.repository.reportItems

    fun startUpdates() = ReportPolling.start()

    fun stopUpdates() = ReportPolling.stop()

    /**
     * Requests the live data points at once, without waiting for the next polling round.
     */
    fun refresh() = BaseApplication.repository.requestAvailableLiveDataPoints()
}
