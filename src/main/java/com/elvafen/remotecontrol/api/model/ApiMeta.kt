/*
 * Holds two optional lists of ApiSyncState, and either list may be null independently.
 */
package com.elvafen.remotecontrol.api.model

data class ApiMeta(
    val resourceState: List<ApiSyncState>?,
    val syncState: List<ApiSyncState>?
)
