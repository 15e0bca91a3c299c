package com.elvafen.remotecontrol.database.realm

import io.realm.Realm
import io.realm.RealmObject

/**
 * Reads and writes of the legacy Realm store, each in its own transaction on the default instance.
 */
object RealmUtils {

    @JvmStatic
    fun saveObject(obj: RealmObject) {
        Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(obj) }
    }

    @JvmStatic
    fun <T : RealmObject> readObject(type: Class<T>): T? = RealmHelper.findAll(type).firstOrNull()

    @JvmStatic
    fun deleteAll(type: Class<out RealmObject>) {
        Realm.getDefaultInstance().executeTransaction { it.delete(type) }
    }

    @JvmStatic
    fun deleteClasses(types: List<Class<out RealmObject>>) {
        Realm.getDefaultInstance().executeTransaction { realm -> types.forEach { realm.delete(it) } }
    }
}
