/*
 * Stores Facility objects in the facilities table. A TableStore built from COLUMNS and
 * facilityValues does the keyed writes by serialNumber, and the DAO's own queries run through the
 * package's SQL helpers with readFacility mapping rows back. TableStore binds values by position,
 * so COLUMNS and facilityValues must keep the same order and length, while readFacility looks
 * columns up by name. Enums, dates and capabilities pass through DatabaseConverters to strings
 * when written and back when read. The suspend methods run off the caller's thread; the
 * non-suspend setters block the thread that calls them.
 */
package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import com.elvafen.remotecontrol.database.DatabaseConverters
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.SystemControlStatus
import org.threeten.bp.LocalDateTime

/**
 * One converter instance serves facilityValues, readFacility and the quick mode helpers, so writes
 * and reads use the same string forms.
 */
private val converters = DatabaseConverters()

/**
 * FacilityDao on the facilities table. The quick mode and away mode are stored in the columns
 * prefixed qm_ and away_, the system control status in those prefixed sysctl_status; the
 * "selected" flag of the DAO's queries is the isSelected column, and updateLastSeen writes the
 * controller time and the outside temperature of the status.
 */
class FacilityDaoImpl(private val __db: RoomDatabase) : FacilityDao(),
    FacilityStore<Facility> by TableStore(__db, "facilities", COLUMNS, listOf("serialNumber"), ::facilityValues) {

    // The LiveData runs the query again whenever the facilities table is invalidated and emits the
    // whole mapped list each time.
    override fun getFacilitiesLive(): LiveData<List<Facility>> =
        __db.liveList("facilities", "SELECT * FROM facilities", emptyList(), ::readFacility)

    override suspend fun loadFacilities(): List<Facility> =
        __db.queryList("SELECT * FROM facilities", emptyList(), ::readFacility)

    // Maps the first row the query yields that has the flag set, or emits null when no facility is
    // selected.
    override fun getSelectedFacilityLive(): LiveData<Facility?> =
        __db.liveFirst("facilities", "SELECT * FROM facilities WHERE isSelected = 1", emptyList(), ::readFacility)

    // Only the key column is selected, so the row is read directly instead of through
    // readFacility.
    override suspend fun getSelectedSerialNumber(): String? =
        __db.queryFirst("SELECT serialNumber FROM facilities WHERE isSelected = 1", emptyList()) { it.string("serialNumber") }

    override suspend fun loadSelectedFacility(): Facility? =
        __db.queryFirst("SELECT * FROM facilities WHERE isSelected = 1", emptyList(), ::readFacility)

    // Gives null when no row has this serial number.
    override suspend fun loadFacility(serialNumber: String): Facility? =
        __db.queryFirst("SELECT * FROM facilities WHERE serialNumber = ?", listOf(serialNumber), ::readFacility)

    // NOT IN keeps the listed facilities and deletes all others; expand turns (?*) into one
    // placeholder per serial number. Example: with rows A, B and C and the list [A, C], only B is
    // deleted.
    override suspend fun deleteFacilities(serialNumbers: List<String>) =
        __db.execute("DELETE FROM facilities WHERE serialNumber NOT IN (?*)", listOf(serialNumbers))

    // Clears the flag on every row, while markSelected sets it on one row without touching the
    // others.
    override suspend fun unselectAll() =
        __db.execute("UPDATE facilities SET isSelected = 0", emptyList())

    override suspend fun markSelected(serialNumber: String) =
        __db.execute("UPDATE facilities SET isSelected = 1 WHERE serialNumber = ?", listOf(serialNumber))

    // Blocks the calling thread; the value goes through the same converter as a full save, so the
    // column matches what readFacility expects.
    override fun setGatewayType(serialNumber: String, gatewayType: GatewayType?) =
        __db.executeBlocking("UPDATE facilities SET gatewayType = ? WHERE serialNumber = ?", listOf(converters.gatewayTypeToString(gatewayType), serialNumber))

    // Only the two status columns change. Example: a time and 12.5 store the converted time string
    // and 12.5, and readFacility then builds a non-null status. If both values are null, the
    // status reads back as null.
    override suspend fun updateLastSeen(serialNumber: String, lastSeen: LocalDateTime?, value: Float?) =
        __db.execute(
            "UPDATE facilities SET sysctl_statussystemControllerTime = ?, sysctl_statusoutsideTemperature = ? WHERE serialNumber = ?",
            listOf(converters.localDateTimeToString(lastSeen), value, serialNumber)
        )

    // Blocking, like setGatewayType; the rest of the row stays as stored.
    override fun setMigrationStatus(serialNumber: String, migrationStatus: MigrationStatus?) =
        __db.executeBlocking("UPDATE facilities SET migrationStatus = ? WHERE serialNumber = ?", listOf(converters.migrationStatusToString(migrationStatus), serialNumber))

    // Blocking write of the sync state; updateSyncState writes the same column from a coroutine.
    override fun setSyncState(serialNumber: String, syncState: SyncState) =
        __db.executeBlocking("UPDATE facilities SET syncState = ? WHERE serialNumber = ?", listOf(converters.syncStateToString(syncState), serialNumber))

    // Blocking write that uses the same converter as syncState, since both columns hold SyncState
    // values.
    override fun setHvacMessageSyncState(serialNumber: String, syncState: SyncState) =
        __db.executeBlocking("UPDATE facilities SET hvacMessageSyncState = ? WHERE serialNumber = ?", listOf(converters.syncStateToString(syncState), serialNumber))

    // bindAll stores the Boolean as 1 or 0, which is the form the isSelected = 1 queries match.
    override suspend fun setSelectedState(serialNumber: String, isSelected: Boolean) =
        __db.execute("UPDATE facilities SET isSelected = ? WHERE serialNumber = ?", listOf(isSelected, serialNumber))

    override suspend fun updateSyncState(serialNumber: String, syncState: SyncState) =
        __db.execute("UPDATE facilities SET syncState = ? WHERE serialNumber = ?", listOf(converters.syncStateToString(syncState), serialNumber))

    companion object {
        // 24 facility columns, then five qm_ and five away_ columns, 34 in all; facilityValues
        // yields its 34 values in exactly this order.
        private val COLUMNS = listOf(
            "serialNumber", "isSelected", "type", "isOffline", "isUpdating", "migrationStatus", "capabilities", "name",
            "supportedBrand", "installedCountry", "isDhwAvailable", "isCirculationAvailable", "syncState", "gatewayType",
            "gatewayTime", "timeZoneStr", "firmwareVersion", "macAddressEthernet", "macAddressWlanAp", "macAddressWlanClient",
            "hvacMessageSyncState", "isEcoMode", "sysctl_statussystemControllerTime", "sysctl_statusoutsideTemperature"
        ) + quickModeColumns("qm_") + quickModeColumns("away_")

        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

/**
 * Entry i binds to COLUMNS[i], so a new field needs an entry at the same place in both lists.
 */
private fun facilityValues(facility: Facility): List<Any?> = listOf(
    facility.serialNumber,
    facility.isSelected,
    converters.systemcontrollerTypeToString(facility.type),
    facility.isOffline,
    facility.isUpdating,
    converters.migrationStatusToString(facility.migrationStatus),
    converters.toCapabilitiesString(facility.capabilities),
    facility.name,
    converters.supportedBrandToString(facility.supportedBrand),
    facility.installedCountry,
    facility.isDhwAvailable,
    facility.isCirculationAvailable,
    converters.syncStateToString(facility.syncState),
    converters.gatewayTypeToString(facility.gatewayType),
    converters.localDateTimeToString(facility.gatewayTime),
    facility.timeZoneStr,
    facility.firmwareVersion,
    facility.macAddressEthernet,
    facility.macAddressWlanAp,
    facility.macAddressWlanClient,
    converters.syncStateToString(facility.hvacMessageSyncState),
    facility.isEcoMode,
    converters.localDateTimeToString(facility.systemControlStatus?.systemControllerTime),
    facility.systemControlStatus?.outsideTemperature
) + quickModeValues(facility.quickMode) + quickModeValues(facility.awayMode)

/**
 * The !! reads throw when a row holds NULL in a column the model treats as required; the other
 * fields take null as it comes.
 */
private fun readFacility(cursor: Cursor): Facility = Facility().apply {
    serialNumber = cursor.string("serialNumber")!!
    isSelected = cursor.boolean("isSelected")!!
    type = converters.stringToSystemcontrollerType(cursor.string("type"))
    isOffline = cursor.boolean("isOffline")!!
    // isUpdating and isEcoMode are read without !!, so a NULL stays null.
    isUpdating = cursor.boolean("isUpdating")
    migrationStatus = converters.stringToMigrationStatus(cursor.string("migrationStatus"))
    capabilities = converters.stringToCapabilities(cursor.string("capabilities")!!)
    name = cursor.string("name")!!
    supportedBrand = converters.stringToSupportedBrand(cursor.string("supportedBrand"))
    installedCountry = cursor.string("installedCountry")
    isDhwAvailable = cursor.boolean("isDhwAvailable")!!
    isCirculationAvailable = cursor.boolean("isCirculationAvailable")!!
    syncState = converters.stringToSyncState(cursor.string("syncState"))
    gatewayType = converters.stringToGatewayType(cursor.string("gatewayType"))
    gatewayTime = converters.stringToLocalDateTime(cursor.string("gatewayTime"))
    timeZoneStr = cursor.string("timeZoneStr")
    firmwareVersion = cursor.string("firmwareVersion")
    macAddressEthernet = cursor.string("macAddressEthernet")
    macAddressWlanAp = cursor.string("macAddressWlanAp")
    macAddressWlanClient = cursor.string("macAddressWlanClient")
    hvacMessageSyncState = converters.stringToSyncState(cursor.string("hvacMessageSyncState"))
    isEcoMode = cursor.boolean("isEcoMode")
    // As Room does for an embedded object, the status is null when all of its columns are.
    val systemControllerTime = converters.stringToLocalDateTime(cursor.string("sysctl_statussystemControllerTime"))
    val outsideTemperature = cursor.float("sysctl_statusoutsideTemperature")
    // Example: a NULL time with an outside temperature of 5.0 gives a status with a null time and
    // 5.0.
    systemControlStatus = if (systemControllerTime == null && outsideTemperature == null) null
        else SystemControlStatus(systemControllerTime, outsideTemperature)
    // Both modes are read with the same helper and differ only in their column prefix.
    quickMode = readQuickMode(cursor, "qm_")
    awayMode = readQuickMode(cursor, "away_")
}

/**
 * Example: "qm_" gives qm_quickMode, qm_start, qm_end, qm_setpoint and qm_durationInHours, in the
 * order quickModeValues returns its values.
 */
internal fun quickModeColumns(prefix: String): List<String> =
    listOf("quickMode", "start", "end", "setpoint", "durationInHours").map { prefix + it }

/**
 * A null quick mode still yields five values, so the column count of a row stays the same whether
 * or not a mode is set; setpoint and duration are then null.
 */
internal fun quickModeValues(quickMode: QuickMode?): List<Any?> = listOf(
    converters.quickModeValueToString(quickMode?.quickMode),
    converters.localDateTimeToString(quickMode?.start),
    converters.localDateTimeToString(quickMode?.end),
    quickMode?.setpoint,
    quickMode?.durationInHours
)

/** A quick mode is stored only with its value, so a row without one reads as no quick mode. */
internal fun readQuickMode(cursor: Cursor, prefix: String): QuickMode? {
    // The return ends the read before the other four columns are looked at, so a stored start or
    // setpoint without a value is ignored.
    val value = converters.stringToQuickModeValue(cursor.string(prefix + "quickMode")) ?: return null
    // The arguments follow quickModeColumns: value, start, end, setpoint and duration in hours.
    return QuickMode(
        value,
        converters.stringToLocalDateTime(cursor.string(prefix + "start")),
        converters.stringToLocalDateTime(cursor.string(prefix + "end")),
        cursor.float(prefix + "setpoint"),
        cursor.float(prefix + "durationInHours")
    )
}
