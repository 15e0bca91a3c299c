package com.elvafen.android.mobildialog3.ui.report

import com.elvafen.remotecontrol.model.app.report.ReportItem

/**
 * Told by [ReportAdapter] when a report row is tapped.
 */
interface ReportItemClickListener {
    fun onReportItemClick(reportItem: ReportItem)
}
