package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService

/**
 * a full update/download of all available reports
 */
internal suspend fun DefaultRepository.requestAvailableHistoricalReportsCoroutine() {
  // Received reports are handed to saveReports, which stores them as historical.
  HttpRestApiService
      .requestAvailableEmfReports(onReports = this::saveReports)
}
