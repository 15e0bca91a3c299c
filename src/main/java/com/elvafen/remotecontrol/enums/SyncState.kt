/*
 * Synchronization states: initializing, outdated, synced or pending.
 */
package com.elvafen.remotecontrol.enums

enum class SyncState {
    INITIALIZING, OUTDATED, SYNCED, PENDING
}
