/*
 * Holds one whole response as five nullable parts: status, configuration, zone list, hot water and
 * ventilation.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

import com.elvafen.remotecontrol.api.model.systemcontrol.ApiSystemcontrolStatus

/**
 * Callers must null-check each part before use.
 */
data class ApiTliResponse(val status : ApiSystemcontrolStatus?,
                          val configuration : ApiTliConfiguration?,
                          val zones :  List<ApiTliZone>?,
                          val dhw : ApiTliDhw?,
                          val ventilation : ApiTliVentilation?)
