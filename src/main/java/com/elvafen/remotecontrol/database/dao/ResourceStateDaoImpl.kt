/*
 * Implements ResourceStateDao on api_sync_states, keyed by resourceLink; states are picked per
 * facility by matching each link against the serial's path, and updateStates runs the base class's
 * steps in one transaction.
 */
package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import com.elvafen.remotecontrol.database.DatabaseConverters
import com.elvafen.remotecontrol.model.app.ApiResourceState

private val converters = DatabaseConverters()

/**
 * ResourceStateDao on the api_sync_states table. A state belongs to the facility whose serial
 * number its resource link names ("/facilities/<serial>/..."), which is what the DAO's
 * facilitySerial stands for; the facility's own link "/facilities/<serial>" is one of them.
 */
class ResourceStateDaoImpl(private val __db: RoomDatabase) : ResourceStateDao(),
    FacilityStore<ApiResourceState> by TableStore(
        __db, "api_sync_states",
        listOf("resourceLink", "state", "timestamp"),
        listOf("resourceLink"),
        { listOf(it.resourceLink, converters.syncStateToString(it.state), it.timestamp) }
    ) {

    // Appending '/' lets the facility's own link match and stops longer serials from matching. For
    // serial 12, /facilities/12 becomes /facilities/12/ and matches /facilities/12/%, while
    // /facilities/123/x becomes /facilities/123/x/ and does not. Runs on the calling thread.
    override fun getResourceStates(serial: String): List<ApiResourceState> =
        __db.queryListNow("SELECT * FROM api_sync_states WHERE resourceLink || '/' LIKE '/facilities/' || ? || '/%'", listOf(serial), ::readResourceState)

    // Deletes only links that are both under that serial and in resourceLinks.
    override suspend fun deleteResourceLinks(serial: String, resourceLinks: List<String>) =
        __db.execute(
            "DELETE FROM api_sync_states WHERE resourceLink || '/' LIKE '/facilities/' || ? || '/%' AND resourceLink IN (?*)",
            listOf(serial, resourceLinks)
        )

    override suspend fun updateStates(serial: String, states: List<ApiResourceState>) =
        __db.withTransaction { super.updateStates(serial, states) }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

private fun readResourceState(cursor: Cursor): ApiResourceState = ApiResourceState(
    resourceLink = cursor.string("resourceLink")!!,
    state = converters.stringToSyncState(cursor.string("state"))!!,
    timestamp = cursor.long("timestamp")
)
