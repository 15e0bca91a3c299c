/*
 * Request body with an optional date-time value kept as a string.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol

data class ApiDateTimeRequest(
    val datetime: String?
)
