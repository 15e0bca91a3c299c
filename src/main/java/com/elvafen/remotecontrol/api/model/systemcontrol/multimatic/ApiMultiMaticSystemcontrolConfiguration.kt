/*
 * Holds a system's optional eco flag plus quick and holiday mode settings; any may be null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class ApiMultiMaticSystemcontrolConfiguration(
    val eco_mode: Boolean?,
    val quickmode: ApiMultiMaticQuickMode?,
    val holidaymode: ApiMultiMaticHolidayMode?
)
