/*
 * Holds an optional start and end datetime, both kept as strings.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliAway(
    val start_datetime: String?,
    val end_datetime: String?
)
