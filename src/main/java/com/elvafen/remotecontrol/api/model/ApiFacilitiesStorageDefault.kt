/*
 * Holds two availability flags, each kept as a nullable string rather than a boolean.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFacilitiesStorageDefault(
    val is_dhw_available: String?,
    val is_circulation_pump_available: String?,
)
