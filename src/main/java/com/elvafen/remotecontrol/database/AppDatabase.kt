/*
 * Defines the app's Room database, which exposes one accessor per DAO and keeps a single instance
 * in the companion object, opened under "main-database" with schema upgrades from version 1 to 3.
 * The companion also holds helpers that empty every table, either fire-and-forget or suspending,
 * and can keep the stored app config across the wipe. Upgrading from version 2 raises an
 * application flag so the current-temperature setting is carried over later.
 */
package com.elvafen.remotecontrol.database

import android.util.Log
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.database.dao.AppConfigDao
import com.elvafen.remotecontrol.database.dao.FacilityDao
import com.elvafen.remotecontrol.database.dao.FacilityModuleDao
import com.elvafen.remotecontrol.database.dao.HvacMessageDao
import com.elvafen.remotecontrol.database.dao.InstallerDao
import com.elvafen.remotecontrol.database.dao.PermanentFacilityModuleDataDao
import com.elvafen.remotecontrol.database.dao.RepeaterDao
import com.elvafen.remotecontrol.database.dao.ReportItemDao
import com.elvafen.remotecontrol.database.dao.ResourceStateDao
import com.elvafen.remotecontrol.database.dao.TimeProgramTemplateDao
import com.elvafen.remotecontrol.database.dao.UserDao
import com.elvafen.remotecontrol.utils.LogTags
import org.threeten.bp.format.DateTimeFormatter
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Room generates the concrete subclass and the DAO implementations behind these abstract
 * accessors.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun getAppConfigDao(): AppConfigDao
    abstract fun getFacilityDao(): FacilityDao
    abstract fun getFacilityModuleDao(): FacilityModuleDao
    abstract fun getHvacMessageDao(): HvacMessageDao
    abstract fun getInstallerDao(): InstallerDao
    abstract fun getPermanentFacilityModuleDataDao(): PermanentFacilityModuleDataDao
    abstract fun getRepeaterDao(): RepeaterDao
    abstract fun getReportItemDao(): ReportItemDao
    abstract fun getResourceStateDao(): ResourceStateDao
    abstract fun getTimeProgramTemplateDao(): TimeProgramTemplateDao
    abstract fun getUserDao(): UserDao

    companion object {
        private val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(LogTags.getTag(this), "migrate room database from version 1 to 2")
                // The column is added without NOT NULL or a default, so rows that already exist
                // hold NULL in it.
                database.execSQL("ALTER TABLE facility_modules ADD COLUMN isManualCoolingActive INTEGER")
            }
        }

        private val migration2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(LogTags.getTag(this), "migrate room database from version 2 to 3")
                // The rename has to come first, because the next statement adds the column to the
                // table under its new name.
                database.execSQL("ALTER TABLE dashboard_sortation_entry RENAME TO permanent_facility_module_data")
                database.execSQL("ALTER TABLE permanent_facility_module_data add COLUMN showCurrentTemperature INTEGER")

                // flag that the 'show current temperature' setting still has to be transferred
                BaseApplication.setTransferShowCurrentTemperature(true)
                Log.d(LogTags.getTag(this), "transfer 'show current temperature' setting to permanent module data required")
            }
        }

        /**
         * Companion initializers run in source order, so both migrations must be declared above
         * this line or the builder would receive null for them.
         */
        private val instance: AppDatabase = Room.databaseBuilder(
            BaseApplication.context,
            AppDatabase::class.java,
            "main-database"
        ).addMigrations(
            migration1To2,
            migration2To3
        ).build()

        val isoFormatter: DateTimeFormatter
        init {
            SimpleDateFormat("yyyy.MM.dd-hh:mm", Locale.ROOT)
            isoFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME
        }

        /**
         * Every caller gets the same instance, which is built the first time the companion object
         * is used.
         */
        fun getInstance(): AppDatabase {
            return instance
        }

        /** Setting up a system starts from an empty database; the tables are emptied in the background. */
        fun resetForSetup() {
            // The call returns at once, so the tables may still hold data when it comes back.
            CoroutineScope(Dispatchers.IO).launch { clearAllTables() }
        }

        /** Removes the data a demo left behind, off the main thread as Room requires. */
        suspend fun clearDemoData() = withContext(Dispatchers.IO) { clearAllTables() }

        /**
         * With deleteConfig false, a stored config row is read, the wipe empties its table, and
         * the row is inserted again. If no config row exists, nothing is restored in either mode.
         */
        suspend fun clearAllTables(deleteConfig: Boolean = true) {
            val db = getInstance()
            // The config row is read before the wipe, which empties its table too, so a config to
            // keep can be stored again.
            val config = db.getAppConfigDao().loadConfig()

            // This calls Room's own clearAllTables on the database instance, not this companion
            // function.
            db.clearAllTables()
            if (deleteConfig && config != null) db.getAppConfigDao().delete(config)
            if (!deleteConfig && config != null) db.getAppConfigDao().insert(config)
        }

    }
}
