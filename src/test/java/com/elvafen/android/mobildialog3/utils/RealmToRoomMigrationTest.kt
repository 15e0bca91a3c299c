package com.elvafen.android.mobildialog3.utils

import android.os.Parcel
import com.elvafen.android.mobildialog3.model.control.room.Room
import com.elvafen.android.mobildialog3.model.control.room.RoomConfiguration
import com.elvafen.android.mobildialog3.model.control.room.RoomIcon
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.database.await
import com.elvafen.remotecontrol.database.io
import com.elvafen.remotecontrol.database.realm.RealmHelper
import com.elvafen.remotecontrol.enums.FacilityModuleType
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * An older install left rooms and room pictures in its Realm store (at an older schema version):
 * the app's start moves the pictures to the module pictures once, and the first room update after
 * login moves each room's current-temperature setting onto its module and empties the store.
 */
@RunWith(RobolectricTestRunner::class)
class RealmToRoomMigrationTest : LauncherTest() {

    companion object {
        private const val SERIAL = "STANDIN00000000000000000001"
        private val picture = File.createTempFile("room-picture", ".jpg").apply { writeText("picture") }

        /** The older install's store, written before the application starts. */
        @BeforeClass
        @JvmStatic
        fun olderInstallLeftRealmObjects() {
            val realm = Realm.getInstance(RealmConfiguration.Builder().schemaVersion(15).build())
            val showCurrentTemperature = Parcel.obtain().apply { writeInt(1); setDataPosition(0) }
            realm.insertOrUpdate(Room().apply {
                roomIndex = 0
                configuration = RoomConfiguration.CREATOR.createFromParcel(showCurrentTemperature)
            })
            realm.insertOrUpdate(RoomIcon().apply {
                id = "icon-0"
                facilitySerialnumber = SERIAL
                pictureUri = picture.toURI().toString()
                roomId = 0
            })
        }

        @AfterClass
        @JvmStatic
        fun dropStore() {
            Realm.getDefaultInstance().deleteAll()
        }
    }

    @Test
    fun startAndFirstRoomUpdateMoveRealmDataToRoom() {
        val repository = BaseApplication.repository
        waitFor { io { repository.appConfigDao.loadConfig()?.realmRoomImagesMigrated } == true }
        assertEquals("picture", File(app.filesDir, "custom_icons/${SERIAL}_ROOM_0").readText())

        logIn()
        launch()
        repository.facilityModuleDao.getFacilityModulesLiveData().await { modules ->
            modules.any { it.type == FacilityModuleType.ROOM && it.id == "0" && it.showCurrentTemperature }
        }
        assertTrue(RealmHelper.findAll(Room::class.java).isEmpty())
    }
}
