/*
 * Describes a device by id, type, marketing name and its report types, all nullable.
 */
package com.elvafen.remotecontrol.api.model

data class ApiEmfCapableDevice(
    val id: String?,
    val type: String?,
    val marketingName: String?,
    val reports: List<ApiEmfReportType>?,
)
