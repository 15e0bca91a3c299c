/*
 * Implements PermanentFacilityModuleDataDao on permanent_facility_module_data: writes go to a
 * TableStore keyed by the three key columns, rows are read by readPermanentFacilityModuleData, and
 * the two setters run the base class's steps in one transaction. The module type is stored and
 * matched as the text facilityModuleTypeToString gives, so lookups and stored rows use the same
 * form.
 */
package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import com.elvafen.remotecontrol.database.DatabaseConverters
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.PermanentFacilityModuleData

/**
 * Converts the module type in both directions for this file.
 */
private val converters = DatabaseConverters()

/**
 * PermanentFacilityModuleDataDao on the permanent_facility_module_data table, whose key columns
 * facilitySerialNumber, moduleType and moduleId are the facilityId, type and id of the DAO's
 * queries.
 */
class PermanentFacilityModuleDataDaoImpl(private val __db: RoomDatabase) : PermanentFacilityModuleDataDao(),
    FacilityStore<PermanentFacilityModuleData> by TableStore(
        __db, "permanent_facility_module_data",
        listOf("facilitySerialNumber", "moduleType", "moduleId", "sortationIndex", "showCurrentTemperature"),
        listOf("facilitySerialNumber", "moduleType", "moduleId"),
        { listOf(it.facilitySerialNumber, converters.facilityModuleTypeToString(it.moduleType), it.moduleId, it.sortationIndex, it.showCurrentTemperature) }
    ) {

    // Matches all three key columns; null when that facility has no stored data for the module.
    override suspend fun getPermanentFacilityModuleData(facilityId: String, facilityModuleType: FacilityModuleType, id: String): PermanentFacilityModuleData? =
        __db.queryFirst(
            "SELECT * FROM permanent_facility_module_data WHERE facilitySerialNumber = ? AND moduleType = ? AND moduleId = ?",
            listOf(facilityId, converters.facilityModuleTypeToString(facilityModuleType), id),
            ::readPermanentFacilityModuleData
        )

    // Not a suspend function: the query runs and returns on the calling thread, and the list holds
    // every module entry of that facility.
    override fun getPermanentDataList(facilityId: String): List<PermanentFacilityModuleData> =
        __db.queryListNow("SELECT * FROM permanent_facility_module_data WHERE facilitySerialNumber = ?", listOf(facilityId), ::readPermanentFacilityModuleData)

    // The base class's steps run in one transaction so they commit together.
    override suspend fun setShowCurrentTemperature(facilityId: String, facilityModuleType: FacilityModuleType, id: String, show: Boolean) =
        __db.withTransaction { super.setShowCurrentTemperature(facilityId, facilityModuleType, id, show) }

    override suspend fun setSortationIndex(facilityId: String, facilityModuleType: FacilityModuleType, id: String, index: Int) =
        __db.withTransaction { super.setSortationIndex(facilityId, facilityModuleType, id, index) }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

/**
 * sortationIndex must be non-null here along with the key columns, while showCurrentTemperature
 * may stay null.
 */
private fun readPermanentFacilityModuleData(cursor: Cursor): PermanentFacilityModuleData = PermanentFacilityModuleData(
    facilitySerialNumber = cursor.string("facilitySerialNumber")!!,
    moduleType = converters.stringToFacilityModuleType(cursor.string("moduleType"))!!,
    moduleId = cursor.string("moduleId")!!,
    sortationIndex = cursor.int("sortationIndex")!!,
    showCurrentTemperature = cursor.boolean("showCurrentTemperature")
)
