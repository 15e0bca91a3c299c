/*
 * Writes the repository's prepared demo lists as the report items of the historical and live-data
 * report types.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.ReportType

suspend fun DemoRepository.requestAvailableHistoricalReports() {
    reportItemDao.updateAllReportItemsOfType(ReportType.HVAC_HISTORICAL, historicalReportItems)
    reportItemDao.updateAllReportItemsOfType(ReportType.HVAC_LIVE_DATA, liveDataReportItems)
}
