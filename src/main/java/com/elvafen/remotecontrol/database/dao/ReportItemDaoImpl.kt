/*
 * Implements ReportItemDao on report_items: writes go to a TableStore keyed by key alone, reads
 * map rows with readReportItem, and the values lambda turns the report type, value type, function,
 * energy type and sync state into text through converters. updateAllReportItemsOfType runs the
 * base class's steps in one transaction, and deleteOfTypeExcept removes stale keys within one
 * type.
 */
package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import com.elvafen.remotecontrol.database.DatabaseConverters
import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.model.app.report.ReportItem

private val converters = DatabaseConverters()

/**
 * ReportItemDao on the report_items table, whose type column is the keyType of the DAO's
 * queries. The table keeps no overview flag, so the overview stream holds every stored item.
 */
class ReportItemDaoImpl(private val __db: RoomDatabase) : ReportItemDao(),
    FacilityStore<ReportItem> by TableStore(
        __db, "report_items",
        listOf("key", "deviceId", "deviceName", "type", "name", "value", "unit", "valueType", "function", "energyType", "from", "to", "syncState"),
        listOf("key"),
        {
            // Values in the same order as the column list above; from and to pass as the strings
            // they are.
            listOf(
                it.key, it.deviceId, it.deviceName, converters.reportTypeToString(it.type), it.name, it.value, it.unit,
                converters.reportValueTypeToString(it.valueType), converters.reportFunctionTypeToString(it.function),
                converters.reportEnergyTypeToString(it.energyType), it.from, it.to, converters.syncStateToString(it.syncState)
            )
        }
    ) {

    override fun getReportItemsLiveData(): LiveData<List<ReportItem>> =
        __db.liveList("report_items", "SELECT * FROM report_items", emptyList(), ::readReportItem)

    override suspend fun updateAllReportItemsOfType(keyType: ReportType, reportItems: List<ReportItem>) =
        __db.withTransaction { super.updateAllReportItemsOfType(keyType, reportItems) }

    // key is quoted with backticks because KEY is an SQLite keyword. Rows of the given type whose
    // key is not in keys go: keys k1 and k2 stored for the type with [k1] passed removes k2.
    override suspend fun deleteOfTypeExcept(keyType: ReportType, keys: List<String>) =
        __db.execute("DELETE FROM report_items WHERE type = ? AND `key` NOT IN (?*)", listOf(converters.reportTypeToString(keyType), keys))

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

/**
 * key, deviceId, deviceName, type and name must be non-null; value, unit and the optional enums
 * may be null.
 */
private fun readReportItem(cursor: Cursor): ReportItem = ReportItem(
    key = cursor.string("key")!!,
    deviceId = cursor.string("deviceId")!!,
    deviceName = cursor.string("deviceName")!!,
    type = converters.stringToReportType(cursor.string("type"))!!,
    name = cursor.string("name")!!,
    value = cursor.float("value"),
    unit = cursor.string("unit"),
    valueType = converters.stringToReportValueType(cursor.string("valueType")),
    function = converters.stringToReportFunctionType(cursor.string("function")),
    energyType = converters.stringToReportEnergyType(cursor.string("energyType")),
    from = cursor.string("from"),
    to = cursor.string("to"),
    syncState = converters.stringToSyncState(cursor.string("syncState"))
)
