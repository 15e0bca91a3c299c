/*
 * Pairs a ventilation configuration with a weekly schedule of time-program entries; either may be
 * null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

import com.elvafen.remotecontrol.api.model.ApiTliTimeprogramObject
import com.elvafen.remotecontrol.api.model.ApiWeekSchedule

data class ApiTliVentilation(val configuration : ApiTliVentilationConfiguration?,
                             val timeprogram : ApiWeekSchedule<ApiTliTimeprogramObject>?)
