/*
 * Implements AppConfigDao on Room's runtime. Writes go through a TableStore over the id and
 * realmRoomImagesMigrated columns, keyed on id. Reads use the package's query helpers and map the
 * row with readAppConfig.
 */
package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import com.elvafen.remotecontrol.model.app.AppConfig

/**
 * AppConfigDao on the app_config table.
 */
class AppConfigDaoImpl(private val __db: RoomDatabase) : AppConfigDao(),
    FacilityStore<AppConfig> by TableStore(__db, "app_config", listOf("id", "realmRoomImagesMigrated"), listOf("id"), { listOf(it.id, it.realmRoomImagesMigrated) }) {

    // Without ORDER BY, any one row may be returned; an empty table gives null.
    override suspend fun loadConfig(): AppConfig? =
        __db.queryFirst("SELECT * FROM app_config LIMIT 1", emptyList(), ::readAppConfig)

    // Removes every row, so loadConfig afterwards gives null.
    override suspend fun resetConfig() =
        __db.execute("DELETE FROM app_config", emptyList())

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

private fun readAppConfig(cursor: Cursor): AppConfig = AppConfig().apply {
    // Both columns are read with !!, so a NULL in either throws instead of giving a partial
    // config.
    id = cursor.string("id")!!
    realmRoomImagesMigrated = cursor.boolean("realmRoomImagesMigrated")!!
}
