// Stand-in for Realm's io.realm.RealmMigration: run by Realm.getInstance when a store's schema
// version is older than its configuration's.
package io.realm;

public interface RealmMigration {
    void migrate(Realm realm, long oldVersion, long newVersion);
}
