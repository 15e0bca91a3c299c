// Stand-in for Realm's io.realm.internal.RealmObjectProxy: the type of Realm-managed copies.
// This in-memory stand-in manages plain objects, so nothing implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
