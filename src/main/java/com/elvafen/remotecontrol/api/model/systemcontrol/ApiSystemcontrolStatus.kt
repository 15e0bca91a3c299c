/*
 * Status snapshot with a date-time string and an outside temperature, both optional.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol

data class ApiSystemcontrolStatus(
    val datetime: String?,
    val outside_temperature: Float?
)
