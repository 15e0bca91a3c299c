// Stand-in for the accessor interface that Realm's annotation processor generates for SyncStateLink.
package io.realm;

public interface com_elvafen_android_mobildialog3_model_syncStates_SyncStateLinkRealmProxyInterface {
    String realmGet$rel();

    String realmGet$resourceLink();

    void realmSet$rel(String rel);

    void realmSet$resourceLink(String resourceLink);
}
