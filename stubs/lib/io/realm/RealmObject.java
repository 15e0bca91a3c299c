// Stand-in for Realm's io.realm.RealmObject (Realm's native library does not load on the JVM):
// the base class of the objects the app keeps in its legacy Realm store.
package io.realm;

public abstract class RealmObject {
}
