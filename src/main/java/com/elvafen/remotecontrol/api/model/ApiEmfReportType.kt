/*
 * Describes a report type by function, energy type, current meter reading and from/to strings.
 */
package com.elvafen.remotecontrol.api.model

data class ApiEmfReportType(
    val function: String?,
    val energyType: String?,
    val currentMeterReading: Float?,
    val from: String?,
    val to: String?,
)
