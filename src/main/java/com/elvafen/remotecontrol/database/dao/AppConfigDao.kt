/*
 * Reads, creates and clears a single AppConfig row; loadConfig returns only the first row even if
 * several exist.
 */
package com.elvafen.remotecontrol.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.elvafen.remotecontrol.model.app.AppConfig

@Dao
abstract class AppConfigDao : FacilityStore<AppConfig> {

    @Query("SELECT * FROM AppConfig LIMIT 1")
    abstract suspend fun loadConfig(): AppConfig?

    @Query("DELETE FROM AppConfig")
    abstract suspend fun resetConfig()

    /**
     * Returns the stored config, or inserts a default AppConfig and returns that same instance
     * when none is stored.
     */
    suspend fun getOrCreateConfig(): AppConfig {
        var appConfig = loadConfig()
        if (appConfig == null) {
            appConfig = AppConfig()
            insert(appConfig)
        }
        return appConfig
    }
}
