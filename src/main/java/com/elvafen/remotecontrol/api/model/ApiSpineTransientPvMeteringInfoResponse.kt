/*
 * Wraps the PV metering info in one field, currentPVMeteringInfo, which may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiSpineTransientPvMeteringInfoResponse(
    val currentPVMeteringInfo: ApiSpineTransientPvMeteringInfo?
)
