/*
 * Keeps per-facility module settings such as showCurrentTemperature and sortationIndex, with rows
 * keyed by facilityId, type and id. Each setter loads the matching row or builds a new one from
 * the key alone, changes one field and saves it, all in one transaction so the read and write
 * cannot interleave with another change.
 */
package com.elvafen.remotecontrol.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.PermanentFacilityModuleData

/**
 * Dao implementation for PermanentFacilityModuleData objects.
 */
@Dao
abstract class PermanentFacilityModuleDataDao : FacilityStore<PermanentFacilityModuleData> {

    @Query("SELECT * FROM permanentFacilityModuleData WHERE facilityId = :facilityId AND type = :facilityModuleType AND id = :id")
    abstract suspend fun getPermanentFacilityModuleData(
        facilityId: String,
        facilityModuleType: FacilityModuleType,
        id: String
    ): PermanentFacilityModuleData?

    @Query("SELECT * FROM permanentFacilityModuleData WHERE facilityId = :facilityId")
    abstract fun getPermanentDataList(
        facilityId: String
    ): List<PermanentFacilityModuleData>

    @Transaction
    open suspend fun setShowCurrentTemperature(
        facilityId: String,
        facilityModuleType: FacilityModuleType,
        id: String,
        show: Boolean
    ) {
        // A missing row is created here, so a setter works before any data exists for the module;
        // fields other than the key keep the constructor's values.
        val pfmd =
            getPermanentFacilityModuleData(facilityId, facilityModuleType, id)
                ?: PermanentFacilityModuleData(
                    facilityId,
                    facilityModuleType,
                    id
                )

        pfmd.showCurrentTemperature = show
        save(pfmd)
    }

    @Transaction
    open suspend fun setSortationIndex(
        facilityId: String,
        facilityModuleType: FacilityModuleType,
        id: String,
        index: Int
    ) {
        val pfmd =
            getPermanentFacilityModuleData(facilityId, facilityModuleType, id)
                ?: PermanentFacilityModuleData(
                    facilityId,
                    facilityModuleType,
                    id
                )

        // Only this field changes; other settings on a stored row are saved unchanged.
        pfmd.sortationIndex = index
        save(pfmd)
    }

} // class PermanentFacilityModuleDataDao
