/*
 * Holds holiday start and end dates as plain strings, with a temperature setpoint and an active
 * flag.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class ApiMultiMaticHolidayMode (
    val start_date : String?,
    val end_date : String?,
    val temperature_setpoint : Float?,
    val active : Boolean?

)
