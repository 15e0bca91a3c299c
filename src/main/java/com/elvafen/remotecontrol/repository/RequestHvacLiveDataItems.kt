/*
 * Hands the items to the report item DAO under the HVAC live data report type.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.model.app.report.ReportItem

suspend fun requestHvacLiveDataItems(items: List<ReportItem>) {
    DefaultRepository.reportItemDao.updateAllReportItemsOfType(ReportType.HVAC_LIVE_DATA, items)
}
