package com.elvafen.remotecontrol.database.realm

import android.content.Context
import io.realm.Realm

/**
 * Empties the legacy Realm store, for a login that starts without the data of the one before.
 */
object RealmCleaner {

    @JvmStatic
    fun clear(@Suppress("UNUSED_PARAMETER") context: Context) {
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    }
}
