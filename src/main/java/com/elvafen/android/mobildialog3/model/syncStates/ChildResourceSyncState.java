/*
 * Contract for objects holding a SyncState and reporting its init, pending or synced status.
 */
package com.elvafen.android.mobildialog3.model.syncStates;

public interface ChildResourceSyncState {

    SyncState getSyncState();

    void setSyncState(SyncState syncState);

    boolean isInit();

    boolean isPending();

    boolean isSynced();
}
