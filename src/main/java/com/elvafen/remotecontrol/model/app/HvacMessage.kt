package com.elvafen.remotecontrol.model.app

import com.elvafen.remotecontrol.enums.SyncState

/**
 * Internal model providing HVAC message info.
 */
data class HvacMessage(
    val type: HvacMessageType,
    val deviceName: String,
    val statusCode: String = "",
    val title: String? = null,
    val description: String? = null,
    val timestamp: Long? = null,
    val hint: String? = null,
    val syncState: SyncState? = null
)
