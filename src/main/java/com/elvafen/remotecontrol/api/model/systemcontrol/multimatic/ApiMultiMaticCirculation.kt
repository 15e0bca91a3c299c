/*
 * Holds one nullable string for the circulation operation mode, which is not checked here.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class ApiMultiMaticCirculation (
    val operationMode : String?
)
