/*
 * Groups a device's report items under its id and display name.
 */
package com.elvafen.remotecontrol.model.app.report

data class ReportContainer(
    val deviceId: String,
    val name: String,
    val listReportItems: List<ReportItem>
)
