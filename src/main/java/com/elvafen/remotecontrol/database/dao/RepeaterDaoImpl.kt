/*
 * Implements RepeaterDao on hmip_devices: writes go to a TableStore keyed by sgtin, rows are read
 * by readHmipDevice, and both reads return repeater rows only while the deletion takes its type as
 * a parameter.
 */
package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import com.elvafen.remotecontrol.database.DatabaseConverters
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.model.app.HmipDevice

private val converters = DatabaseConverters()

/**
 * RepeaterDao on the hmip_devices table, whose deviceType column is the type of the DAO's
 * queries.
 */
class RepeaterDaoImpl(private val __db: RoomDatabase) : RepeaterDao(),
    FacilityStore<HmipDevice> by TableStore(
        __db, "hmip_devices",
        listOf("name", "sgtin", "deviceType", "isBatteryLow", "isOutOfReach"),
        listOf("sgtin"),
        { listOf(it.name, it.sgtin, converters.hmipDeviceTypeToString(it.deviceType), it.isBatteryLow, it.isOutOfReach) }
    ) {

    // Filters on the literal text REPEATER, so a row appears only if its deviceType column holds
    // exactly that text as written by hmipDeviceTypeToString.
    override fun getHmipDevicesLiveData(): LiveData<List<HmipDevice>> =
        __db.liveList("hmip_devices", "SELECT * FROM hmip_devices WHERE deviceType = 'REPEATER'", emptyList(), ::readHmipDevice)

    override suspend fun getAllHmipDevices(): List<HmipDevice> =
        __db.queryList("SELECT * FROM hmip_devices WHERE deviceType = 'REPEATER'", emptyList(), ::readHmipDevice)

    // The base class's steps run in one transaction.
    override suspend fun updateAllHmipDevicesOfType(hmipDeviceType: HmipDeviceType, freshHmipDevices: List<HmipDevice>) =
        __db.withTransaction { super.updateAllHmipDevicesOfType(hmipDeviceType, freshHmipDevices) }

    // Deletes rows of the given type whose sgtin is not in sgtinList; other types stay. Example:
    // stored repeaters s1 and s2 with list [s2] remove s1.
    override suspend fun deleteOfTypeExcept(hmipDeviceType: HmipDeviceType, sgtinList: List<String>) =
        __db.execute("DELETE FROM hmip_devices WHERE deviceType = ? AND sgtin NOT IN (?*)", listOf(converters.hmipDeviceTypeToString(hmipDeviceType), sgtinList))

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

/**
 * Every column must be non-null; a null in any of them throws.
 */
private fun readHmipDevice(cursor: Cursor): HmipDevice = HmipDevice(
    name = cursor.string("name")!!,
    sgtin = cursor.string("sgtin")!!,
    deviceType = converters.stringToHmipDeviceType(cursor.string("deviceType"))!!,
    isBatteryLow = cursor.boolean("isBatteryLow")!!,
    isOutOfReach = cursor.boolean("isOutOfReach")!!
)
