/*
 * Describes one zone: its identifier, heating and cooling containers, what currently controls it,
 * and its status-typed configuration, all nullable.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class ApiMultiMaticZone(
    val _id: String?,
    val heating: MultiMaticHeatingContainer?,
    val currently_controlled_by: ApiMultiMaticControlledByContainer?,
    val cooling: MultiMaticCoolingContainer?,
    val configuration: MultiMaticZoneStatus?
)
