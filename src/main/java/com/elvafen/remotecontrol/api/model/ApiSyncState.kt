/*
 * Carries a sync state string, a Long timestamp and a link, and all three may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiSyncState(
    val state: String?,
    val timestamp: Long?,
    val link: ApiLink?
)
