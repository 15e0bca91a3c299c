/*
 * Identifies a device by _id and name and holds its nullable list of ApiLiveReportData readings.
 */
package com.elvafen.remotecontrol.api.model

data class ApiLiveReportDevice (
    val _id: String?,
    val name: String?,
    val reports: List<ApiLiveReportData>?
)
