/*
 * Groups seven PV readings in one object. Each reading is an ApiPvValueAndState and may be null on
 * its own, so callers check each one separately.
 */
package com.elvafen.remotecontrol.api.model

data class ApiSpineTransientPvMeteringInfo(
    val pvCurrentGeneration: ApiPvValueAndState?,
    val pvSelfConsumptionRate: ApiPvValueAndState?,
    val pvAutarchyRate: ApiPvValueAndState?,
    val pvGridFeedIn: ApiPvValueAndState?,
    val pvPeakPerformance: ApiPvValueAndState?,
    val pvPowerFeedInLimit: ApiPvValueAndState?,
    val pvSelfConsumptionPower: ApiPvValueAndState?
)
