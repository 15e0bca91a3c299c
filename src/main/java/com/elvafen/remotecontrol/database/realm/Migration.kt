package com.elvafen.remotecontrol.database.realm

import android.util.Log
import com.elvafen.remotecontrol.utils.LogTags
import io.realm.Realm
import io.realm.RealmMigration

/**
 * Migration of the legacy Realm store to the schema version BaseApplication configures. The store
 * only holds what the app moves on to Room (rooms, room icons, box status), and the Realm this
 * build runs on keeps its objects in memory, so a process never finds a store written by an
 * older version: migrate is only reached when one process opens the store at a newer version, and
 * then the stored objects are kept as they are.
 */
class Migration : RealmMigration {

    override fun migrate(realm: Realm, oldVersion: Long, newVersion: Long) {
        Log.i(LogTags.getTag(this), "migrate realm from schema version $oldVersion to $newVersion, objects kept as they are")
    }
}
