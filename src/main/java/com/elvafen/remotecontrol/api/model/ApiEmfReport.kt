/*
 * Holds a keyed report with a float summary and a list of key-value data points.
 */
package com.elvafen.remotecontrol.api.model

data class ApiEmfReport(
    val key: String?,
    val summaryOfValues: Float?,
    val dataset: List<ApiEmfReportKeyValue>?,
)
