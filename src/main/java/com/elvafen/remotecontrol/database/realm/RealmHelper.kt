package com.elvafen.remotecontrol.database.realm

import io.realm.Realm
import io.realm.RealmObject

/**
 * Queries of the legacy Realm store.
 */
object RealmHelper {

    @JvmStatic
    fun <T : RealmObject> findAll(type: Class<T>): List<T> = Realm.getDefaultInstance().findAll(type)
}
