/*
 * Builds a database file at schema version 1 by hand, then reopens the same file through Room with
 * the two migrations from AppDatabase, and checks that a room row and a dashboard order row come
 * through with the new nullable columns left empty. The build helper runs twice on one file name:
 * first with no migrations, to get a writable handle whose tables are rewritten and whose stored
 * version is set to 1, then with both migrations. The first handle is closed before the second
 * opens, so Room reads version 1 and steps it up. The After hook sets BaseApplication's transfer
 * flag back to false after each test.
 */
package com.elvafen.remotecontrol.database

import androidx.room.Room
import androidx.room.migration.Migration
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.enums.FacilityModuleType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A database the app stored at schema version 1 opens with the app's migrations 1→2→3 and keeps
 * its rows. The app's own instance is already open under its name here, so the same builder call
 * opens a file of its own.
 */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseMigrationTest {

    /**
     * A fixed file name, so the deleteDatabase call before the first build removes any file an
     * earlier run left behind.
     */
    private val name = "version-1-database"

    /**
     * Each call makes a fresh builder. With no migrations, it can only create the current schema
     * on an empty file. With migrations, Room can step up a file stored at an older version.
     */
    private fun build(vararg migrations: Migration) =
        Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, name).addMigrations(*migrations).build()

    @After
    fun dropTransferFlag() = BaseApplication.setTransferShowCurrentTemperature(false)

    @Test
    fun version1DatabaseKeepsItsRowsThroughBothMigrations() {
        // version 1: today's schema, but facility_modules without isManualCoolingActive (added by
        // 1→2) and the module order in dashboard_sortation_entry, without showCurrentTemperature
        // (renamed and added by 2→3)
        RuntimeEnvironment.getApplication().deleteDatabase(name)
        // Opening writableDatabase is what makes Room create the file with today's schema; the
        // statements below then rewrite that file.
        val version1 = build()
        version1.openHelper.writableDatabase.apply {
            execSQL("DROP TABLE facility_modules")
            execSQL("CREATE TABLE `facility_modules` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT, `sortationIndex` INTEGER, `timeProgram` TEXT, `operationMode` TEXT, `measuredTemperature` REAL, `showCurrentTemperature` INTEGER NOT NULL, `daySetPoint` REAL, `manualSetpoint` REAL, `setbackSetPoint` REAL, `humidity` REAL, `isChildLockActive` INTEGER NOT NULL, `hmipDevices` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `isWindowOpen` INTEGER NOT NULL, `isEcoMode` INTEGER NOT NULL, `syncState` TEXT, `activeZoneFunction` TEXT, `isHidden` INTEGER NOT NULL, `iconId` TEXT, `lastDataUpdate` TEXT, `qm_quickMode` TEXT, `qm_start` TEXT, `qm_end` TEXT, `qm_setpoint` REAL, `qm_durationInHours` REAL, `away_quickMode` TEXT, `away_start` TEXT, `away_end` TEXT, `away_setpoint` REAL, `away_durationInHours` REAL, PRIMARY KEY(`type`, `id`))")
            // The current order table is dropped, so only the version-1 table below holds the
            // module order.
            execSQL("DROP TABLE permanent_facility_module_data")
            execSQL("CREATE TABLE `dashboard_sortation_entry` (`facilitySerialNumber` TEXT NOT NULL, `moduleType` TEXT NOT NULL, `moduleId` TEXT NOT NULL, `sortationIndex` INTEGER NOT NULL, PRIMARY KEY(`facilitySerialNumber`, `moduleType`, `moduleId`))")
            // Only the NOT NULL columns and the name are given, so every other column is NULL. The
            // 1 stored in showCurrentTemperature must read back as true.
            execSQL("INSERT INTO facility_modules (id, type, name, showCurrentTemperature, isChildLockActive, hmipDevices, isSelected, isWindowOpen, isEcoMode, isHidden) VALUES ('3', 'ROOM', 'Kitchen', 1, 0, '[]', 0, 0, 0, 0)")
            // The values are positional: serial S1, module type ROOM, module id 3 and sortation
            // index 4.
            execSQL("INSERT INTO dashboard_sortation_entry VALUES ('S1', 'ROOM', '3', 4)")
            // This sets SQLite's user_version, which Room reads on the next open to pick migration
            // 1→2, then 2→3.
            version = 1
        }
        version1.close()

        // The fields are read by reflection with get(null), so they must be static. A renamed
        // field throws NoSuchFieldException, and a field of another type fails the cast.
        val migrations = listOf("migration1To2", "migration2To3").map {
            AppDatabase::class.java.getDeclaredField(it).apply { isAccessible = true }.get(null) as Migration
        }
        val db = build(*migrations.toTypedArray())
        try {
            io {
                // The !! turns a lost row into a failed test.
                val room = db.getFacilityModuleDao().getFacilityModule(FacilityModuleType.ROOM, "3")!!
                assertEquals("Kitchen" to true, room.name to room.showCurrentTemperature)
                assertNull(room.isManualCoolingActive)
                // single() fails if S1 has no order row or more than one.
                val order = db.getPermanentFacilityModuleDataDao().getPermanentDataList("S1").single()
                assertEquals(4, order.sortationIndex)
                assertNull(order.showCurrentTemperature)
            }
        } finally {
            // Closing in finally releases the file even when an assertion fails.
            db.close()
        }
    }
}
