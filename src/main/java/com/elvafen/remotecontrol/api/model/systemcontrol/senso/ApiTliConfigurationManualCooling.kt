/*
 * Holds optional start and end dates for manual cooling as plain strings.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliConfigurationManualCooling(
    val start_date: String?,
    val end_date: String?
)
