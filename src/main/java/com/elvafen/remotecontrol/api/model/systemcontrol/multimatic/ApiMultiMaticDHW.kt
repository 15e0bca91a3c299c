/*
 * Groups an id with the hot water, circulation and controlled-by containers, and each of these may
 * be null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class ApiMultiMaticDHW (
    val _id : String?,
    val hotwater : ApiMultiMaticHotwaterContainer?,
    val circulation : ApiMultiMaticCirculationContainer?,
    val controlled_by : ApiMultiMaticControlledByContainer?

)
