package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiEmfCapableDevice
import com.elvafen.remotecontrol.api.model.ApiSyncState

// Reports no EMF-capable devices and no sync states
suspend fun emptyEmfReportsCall(block: suspend (List<ApiEmfCapableDevice>, List<ApiSyncState>) -> Unit) {
    // Calls the block exactly once, without any network request.
    block(listOf(), listOf())
}
