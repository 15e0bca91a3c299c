/*
 * Pairs a resource link with its sync state and optional timestamp.
 */
package com.elvafen.remotecontrol.model.app

import com.elvafen.remotecontrol.enums.SyncState

data class ApiResourceState (val resourceLink: String, val state: SyncState, val timestamp: Long?)
