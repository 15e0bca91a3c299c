/*
 * Implements FacilityModuleDao on the facility_modules table with hand-written SQL run through the
 * RoomDatabase helpers, turning each row into a FacilityModule with readFacilityModule. The
 * FacilityStore writes are delegated to a TableStore given the table name, COLUMNS, the key
 * columns type and id, and facilityModuleValues. Methods whose steps come from FacilityModuleDao
 * itself run inside withTransaction, so those steps commit together. Every enum or object column
 * passes through the one converters instance in both directions.
 */
package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import com.elvafen.remotecontrol.database.DatabaseConverters
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.TimeProgram
import org.threeten.bp.LocalDateTime

/**
 * File-private, so it does not clash with the converters of the other DAO files; the row mapping
 * functions, type and the single-column setters here all share it.
 */
private val converters = DatabaseConverters()

/**
 * FacilityModuleDao on the facility_modules table. A module counts as available while its
 * isHidden column is 0, and its last sync time is the lastDataUpdate column. The single-module
 * reads give the selected module first.
 */
class FacilityModuleDaoImpl(private val __db: RoomDatabase) : FacilityModuleDao(),
    FacilityStore<FacilityModule> by TableStore(__db, "facility_modules", COLUMNS, listOf("type", "id"), ::facilityModuleValues) {

    // Runs the base class's own selectFacilityModule steps in one transaction, so they commit
    // together or not at all.
    override suspend fun selectFacilityModule(facilityModuleType: FacilityModuleType, id: String) =
        __db.withTransaction { super.selectFacilityModule(facilityModuleType, id) }

    override suspend fun setQuickMode(facilityModuleType: FacilityModuleType, id: String, quickMode: QuickMode?, syncState: SyncState) =
        __db.withTransaction { super.setQuickMode(facilityModuleType, id, quickMode, syncState) }

    override suspend fun updateAllFacilityModulesOfType(facilityModuleType: FacilityModuleType, freshFacilityModules: List<FacilityModule>) =
        __db.withTransaction { super.updateAllFacilityModulesOfType(facilityModuleType, freshFacilityModules) }

    override suspend fun updateDhwAndCirculationAvailability(dhwAvailable: Boolean, circulationAvailable: Boolean) =
        __db.withTransaction { super.updateDhwAndCirculationAvailability(dhwAvailable, circulationAvailable) }

    // Hidden rows (isHidden 1) are left out and the rest come in ascending sortationIndex, so
    // changing visibility or order only needs an update of those columns.
    override fun getFacilityModulesLiveData(): LiveData<List<FacilityModule>> =
        __db.liveList("facility_modules", "SELECT * FROM facility_modules WHERE isHidden = 0 ORDER BY sortationIndex", emptyList(), ::readFacilityModule)

    // Unlike the live list, this includes hidden modules; it is the one read here that returns
    // every stored row.
    override suspend fun getAllFacilityModules(): List<FacilityModule> =
        __db.queryList("SELECT * FROM facility_modules ORDER BY sortationIndex", emptyList(), ::readFacilityModule)

    // Matches the full key without checking isHidden, so a hidden module is still found; a key
    // with no row gives null.
    override suspend fun getFacilityModule(facilityModuleType: FacilityModuleType, id: String): FacilityModule? =
        __db.queryFirst("SELECT * FROM facility_modules WHERE type = ? AND id = ?", listOf(type(facilityModuleType), id), ::readFacilityModule)

    override suspend fun getFacilityModulesOfType(facilityModuleType: FacilityModuleType): List<FacilityModule> =
        __db.queryList("SELECT * FROM facility_modules WHERE type = ? ORDER BY sortationIndex", listOf(type(facilityModuleType)), ::readFacilityModule)

    // isSelected DESC puts a visible row with isSelected 1 ahead of those with 0, and LIMIT 1
    // keeps it. Example: A visible with isSelected 0 and B visible with isSelected 1 gives B; if B
    // is hidden it is filtered out first and A comes back. With no visible row nothing is found,
    // and among rows of equal isSelected the query fixes no order.
    override fun getFacilityModuleLiveData(): LiveData<FacilityModule?> =
        __db.liveFirst("facility_modules", "SELECT * FROM facility_modules WHERE isHidden = 0 ORDER BY isSelected DESC LIMIT 1", emptyList(), ::readFacilityModule)

    override suspend fun getAnyFacilityModule(): FacilityModule? =
        __db.queryFirst("SELECT * FROM facility_modules WHERE isHidden = 0 ORDER BY isSelected DESC LIMIT 1", emptyList(), ::readFacilityModule)

    // Sets the flag on this row only and clears no other; calling unselectAllFacilityModules first
    // is what keeps at most one row flagged, otherwise the single-module reads choose among
    // several in no fixed order.
    override suspend fun markFacilityModuleSelected(facilityModuleType: FacilityModuleType, id: String) =
        __db.execute("UPDATE facility_modules SET isSelected = 1 WHERE type = ? AND id = ?", listOf(type(facilityModuleType), id))

    // The key is matched with the same type text that facilityModuleValues stores, so this reaches
    // the row written by insert or save; a key with no row updates nothing.
    override suspend fun setIconId(facilityModuleType: FacilityModuleType, id: String, iconId: IconId?) =
        __db.execute("UPDATE facility_modules SET iconId = ? WHERE type = ? AND id = ?", listOf(converters.iconIdToString(iconId), type(facilityModuleType), id))

    override suspend fun setTimeProgram(facilityModuleType: FacilityModuleType, id: String, timeProgram: TimeProgram) =
        __db.execute("UPDATE facility_modules SET timeProgram = ? WHERE type = ? AND id = ?", listOf(converters.timeProgramToString(timeProgram), type(facilityModuleType), id))

    override suspend fun setLastSyncTime(facilityModuleType: FacilityModuleType, id: String, lastSyncTime: LocalDateTime) =
        __db.execute("UPDATE facility_modules SET lastDataUpdate = ? WHERE type = ? AND id = ?", listOf(converters.localDateTimeToString(lastSyncTime), type(facilityModuleType), id))

    override suspend fun setSyncState(facilityModuleType: FacilityModuleType, id: String, syncState: SyncState?) =
        __db.execute("UPDATE facility_modules SET syncState = ? WHERE type = ? AND id = ?", listOf(converters.syncStateToString(syncState), type(facilityModuleType), id))

    override suspend fun unselectAllFacilityModules() =
        __db.execute("UPDATE facility_modules SET isSelected = 0", emptyList())

    override suspend fun deleteAll() =
        __db.execute("DELETE FROM facility_modules", emptyList())

    // Removes rows of the given type whose id is not in ids and leaves other types alone. Example:
    // rows a, b and c of that type with ids [a, c] delete b. The list is bound as one argument to
    // the (?*) slot.
    override suspend fun deleteOfTypeExcept(facilityModuleType: FacilityModuleType, ids: List<String>) =
        __db.execute("DELETE FROM facility_modules WHERE type = ? AND id NOT IN (?*)", listOf(type(facilityModuleType), ids))

    // Availability is stored inverted: available true writes isHidden false, so every row of that
    // type shows in the live list and single-module reads; false hides them.
    override suspend fun setAvailability(facilityModuleType: FacilityModuleType, available: Boolean) =
        __db.execute("UPDATE facility_modules SET isHidden = ? WHERE type = ?", listOf(!available, type(facilityModuleType)))

    override suspend fun setAllAvailability(available: Boolean) =
        __db.execute("UPDATE facility_modules SET isHidden = ?", listOf(!available))

    override suspend fun setAllEcoMode(isEcoMode: Boolean) =
        __db.execute("UPDATE facility_modules SET isEcoMode = ?", listOf(isEcoMode))

    // Keeps the type text in WHERE clauses identical to what facilityModuleValues writes; another
    // conversion here would match no rows.
    private fun type(facilityModuleType: FacilityModuleType) = converters.facilityModuleTypeToString(facilityModuleType)

    companion object {
        // Column names in the exact order facilityModuleValues yields its values: 23 named
        // columns, then the qm_ group for quickMode and the away_ group for awayMode. The prefixes
        // must match those readFacilityModule passes to readQuickMode.
        private val COLUMNS = listOf(
            "id", "type", "name", "sortationIndex", "timeProgram", "operationMode", "measuredTemperature",
            "showCurrentTemperature", "daySetPoint", "manualSetpoint", "setbackSetPoint", "humidity", "isChildLockActive",
            "hmipDevices", "isSelected", "isWindowOpen", "isEcoMode", "syncState", "activeZoneFunction", "isHidden", "iconId",
            "lastDataUpdate", "isManualCoolingActive"
        ) + quickModeColumns("qm_") + quickModeColumns("away_")

        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

/**
 * Values paired index by index with COLUMNS: enums, lists, time programs and dates become text
 * through converters, while numbers, strings and Booleans pass as they are. quickMode comes before
 * awayMode to line up with the qm_ and away_ groups.
 */
private fun facilityModuleValues(module: FacilityModule): List<Any?> = listOf(
    module.id,
    converters.facilityModuleTypeToString(module.type),
    module.name,
    module.sortationIndex,
    converters.timeProgramToString(module.timeProgram),
    converters.operationModeToString(module.operationMode),
    module.measuredTemperature,
    module.showCurrentTemperature,
    module.daySetPoint,
    module.manualSetpoint,
    module.setbackSetPoint,
    module.humidity,
    module.isChildLockActive,
    converters.hmipDeviceListToString(module.hmipDevices),
    module.isSelected,
    module.isWindowOpen,
    module.isEcoMode,
    converters.syncStateToString(module.syncState),
    converters.activeZoneFunctionToString(module.activeZoneFunction),
    module.isHidden,
    converters.iconIdToString(module.iconId),
    converters.localDateTimeToString(module.lastDataUpdate),
    module.isManualCoolingActive
) + quickModeValues(module.quickMode) + quickModeValues(module.awayMode)

/**
 * Reads each value by column name, so the column order of SELECT * does not matter. Values taken
 * with !! (id, type, showCurrentTemperature, isChildLockActive, hmipDevices, isSelected,
 * isWindowOpen, isEcoMode, isHidden) must be non-null or the read throws; the rest may be null.
 */
private fun readFacilityModule(cursor: Cursor): FacilityModule = FacilityModule(
    id = cursor.string("id")!!,
    type = converters.stringToFacilityModuleType(cursor.string("type"))!!,
    name = cursor.string("name"),
    sortationIndex = cursor.int("sortationIndex"),
    timeProgram = converters.stringToTimeProgram(cursor.string("timeProgram")),
    operationMode = converters.stringToOperationMode(cursor.string("operationMode")),
    measuredTemperature = cursor.float("measuredTemperature"),
    showCurrentTemperature = cursor.boolean("showCurrentTemperature")!!,
    quickMode = readQuickMode(cursor, "qm_"),
    awayMode = readQuickMode(cursor, "away_"),
    daySetPoint = cursor.float("daySetPoint"),
    manualSetpoint = cursor.float("manualSetpoint"),
    setbackSetPoint = cursor.float("setbackSetPoint"),
    humidity = cursor.float("humidity"),
    isChildLockActive = cursor.boolean("isChildLockActive")!!,
    hmipDevices = converters.stringToHmipDeviceList(cursor.string("hmipDevices")!!),
    isSelected = cursor.boolean("isSelected")!!,
    isWindowOpen = cursor.boolean("isWindowOpen")!!,
    isEcoMode = cursor.boolean("isEcoMode")!!,
    syncState = converters.stringToSyncState(cursor.string("syncState")),
    activeZoneFunction = converters.stringToActiveZoneFunction(cursor.string("activeZoneFunction")),
    isHidden = cursor.boolean("isHidden")!!,
    iconId = converters.stringToIconId(cursor.string("iconId")),
    lastDataUpdate = converters.stringToLocalDateTime(cursor.string("lastDataUpdate")),
    isManualCoolingActive = cursor.boolean("isManualCoolingActive")
)
