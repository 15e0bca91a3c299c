/*
 * Describes one zone: its id, who controls it, and separate configuration, heating and cooling
 * parts, all nullable.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

data class ApiTliZone(val currently_controlled_by : String?,
                      val _id : String?,
                      val configuration : ApiTliZonesIDConfiguration?,
                      val heating : ApiTliZonesIDHeatingContainer?,
                      val cooling : ApiTliZonesIDCoolingContainer?)
