/*
 * Bundles cooling configuration with its weekly time program; both are required, unlike the
 * nullable fields inside.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

import com.elvafen.remotecontrol.api.model.ApiTliTimeprogramObject
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule

data class ApiTliZonesIDCoolingContainer(
    val configuration: ApiTliZonesIDCoolingConfiguration,
    val timeprogram: ApiWeekSchedule<ApiTliTimeprogramObject>
)
