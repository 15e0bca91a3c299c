/*
 * Holds one live report reading: a nullable Float value plus its unit, category and function
 * strings.
 */
package com.elvafen.remotecontrol.api.model

data class ApiLiveReportData (
    val _id: String?,
    val value: Float?,
    val unit: String?,
    val measurement_category: String?,
    val name: String?,
    val associated_device_function: String?
)
