/*
 * Stores HmipDevice rows; both read queries return only rows whose type is REPEATER, while the
 * update replaces rows of whichever type it is given.
 */
package com.elvafen.remotecontrol.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.model.app.HmipDevice

/**
 * Dao implementation for HmipDevice objects.
 */
@Dao
abstract class RepeaterDao : FacilityStore<HmipDevice> {

    @Query("SELECT * FROM HmipDevice WHERE type = 'REPEATER'")
    abstract fun getHmipDevicesLiveData(): LiveData<List<HmipDevice>>

    @Query("SELECT * FROM HmipDevice WHERE type = 'REPEATER'")
    abstract suspend fun getAllHmipDevices(): List<HmipDevice>

    /**
     * Rows of the type whose sgtin is not in the fresh list are deleted before the list is saved:
     * stored S1, S2 and fresh [S2, S3] leave S2 and S3.
     */
    @Transaction
    open suspend fun updateAllHmipDevicesOfType(
        hmipDeviceType: HmipDeviceType,
        freshHmipDevices: List<HmipDevice>
    ) {
        deleteOfTypeExcept(hmipDeviceType, freshHmipDevices.map { it.sgtin })
        saveAll(freshHmipDevices)
    }

    @Query("DELETE FROM HmipDevice WHERE type = :hmipDeviceType AND sgtin NOT IN(:sgtinList)")
    protected abstract suspend fun deleteOfTypeExcept(
        hmipDeviceType: HmipDeviceType,
        sgtinList: List<String>
    )

} // class RepeaterDao
