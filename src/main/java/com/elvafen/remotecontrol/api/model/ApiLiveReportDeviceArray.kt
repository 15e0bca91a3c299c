/*
 * Wraps a nullable list of ApiLiveReportDevice, each of which carries its own report list.
 */
package com.elvafen.remotecontrol.api.model

data class ApiLiveReportDeviceArray (
    val devices: List<ApiLiveReportDevice>?
)
