package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.model.app.report.ReportItem

/**
 * saving all given report items to data base
 */
internal suspend fun DefaultRepository.saveReports(listReportItems: List<ReportItem>) {
  // Every given item is stored under the HVAC_HISTORICAL report type.
  reportItemDao.updateAllReportItemsOfType(
      keyType = ReportType.HVAC_HISTORICAL, reportItems = listReportItems)
}
