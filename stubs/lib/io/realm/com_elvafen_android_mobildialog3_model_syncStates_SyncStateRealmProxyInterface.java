// Stand-in for the accessor interface that Realm's annotation processor generates for SyncState.
package io.realm;

import com.elvafen.android.mobildialog3.model.syncStates.SyncStateLink;

public interface com_elvafen_android_mobildialog3_model_syncStates_SyncStateRealmProxyInterface {
    SyncStateLink realmGet$link();

    String realmGet$state();

    long realmGet$timestamp();

    void realmSet$link(SyncStateLink link);

    void realmSet$state(String state);

    void realmSet$timestamp(long timestamp);
}
