/*
 * Hands the items to the report item DAO under the spine live data report type, as the callback
 * object does.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.model.app.report.ReportItem

suspend fun requestSpineLiveDataItems(items: List<ReportItem>) {
    DefaultRepository.reportItemDao.updateAllReportItemsOfType(ReportType.SPINE_LIVE_DATA, items)
}
