/*
 * Implements HvacMessageDao on hvac_messages: FacilityStore writes go to a TableStore keyed by
 * type, deviceName and statusCode, and rows are read back by readHvacMessage.
 */
package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import com.elvafen.remotecontrol.database.DatabaseConverters
import com.elvafen.remotecontrol.model.app.HvacMessage

private val converters = DatabaseConverters()

/**
 * HvacMessageDao on the hvac_messages table.
 */
class HvacMessageDaoImpl(private val __db: RoomDatabase) : HvacMessageDao(),
    FacilityStore<HvacMessage> by TableStore(
        __db, "hvac_messages",
        listOf("type", "deviceName", "statusCode", "title", "description", "timestamp", "hint", "syncState"),
        listOf("type", "deviceName", "statusCode"),
        {
            // One value per listed column in the same order; type and syncState are stored as text
            // through converters.
            listOf(
                converters.hvacMessageTypeToString(it.type), it.deviceName, it.statusCode, it.title, it.description,
                it.timestamp, it.hint, converters.syncStateToString(it.syncState)
            )
        }
    ) {

    override fun getHvacMessages(): LiveData<List<HvacMessage>> =
        __db.liveList("hvac_messages", "SELECT * FROM hvac_messages", emptyList(), ::readHvacMessage)

    // The base updateAllHvacMessages calls this override, so the delete it performs is this
    // statement.
    override suspend fun deleteAll() =
        __db.execute("DELETE FROM hvac_messages", emptyList())

    // Wraps the base class's delete followed by insertAll in one transaction; insertAll goes to
    // the TableStore.
    override suspend fun updateAllHvacMessages(listHvacMessages: List<HvacMessage>) =
        __db.withTransaction { super.updateAllHvacMessages(listHvacMessages) }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

/**
 * The key columns type, deviceName and statusCode must be non-null or the read throws.
 */
private fun readHvacMessage(cursor: Cursor): HvacMessage = HvacMessage(
    type = converters.stringToHvacMessageType(cursor.string("type"))!!,
    deviceName = cursor.string("deviceName")!!,
    statusCode = cursor.string("statusCode")!!,
    title = cursor.string("title"),
    description = cursor.string("description"),
    timestamp = cursor.long("timestamp"),
    hint = cursor.string("hint"),
    syncState = converters.stringToSyncState(cursor.string("syncState"))
)
