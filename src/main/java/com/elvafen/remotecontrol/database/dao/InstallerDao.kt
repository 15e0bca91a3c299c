package com.elvafen.remotecontrol.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.elvafen.remotecontrol.model.app.InstallerInformation

/**
 * Dao for the installer contact stored per facility serial number.
 */
@Dao
abstract class InstallerDao : FacilityStore<InstallerInformation> {

    @Query("SELECT * FROM installer WHERE serialNumber = :serialNumber")
    abstract suspend fun getInstallerInformation(serialNumber: String): InstallerInformation?
}
