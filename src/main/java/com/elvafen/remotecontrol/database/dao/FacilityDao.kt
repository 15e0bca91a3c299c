/*
 * Keeps the Facility table in step with a list of facilities and tracks which one is selected.
 * Reads come as LiveData streams or suspend loads, and single-column updates keyed by serial
 * number set the gateway type, migration status, sync states and link data. Selection lives in the
 * selected column: selectFacility and updateAllFacilities write it, and
 * updateSystemControllerConfiguration reads it to pick the row it changes.
 */
package com.elvafen.remotecontrol.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.QuickMode
import org.threeten.bp.LocalDateTime

@Dao
abstract class FacilityDao : FacilityStore<Facility> {

    @Query("SELECT * FROM Facility")
    abstract fun getFacilitiesLive(): LiveData<List<Facility>>

    @Query("SELECT * FROM Facility")
    abstract suspend fun loadFacilities(): List<Facility>

    /**
     * Emits null when no row has selected = 1.
     */
    @Query("SELECT * FROM Facility WHERE selected = 1")
    abstract fun getSelectedFacilityLive(): LiveData<Facility?>

    @Query("SELECT serialNumber FROM Facility WHERE selected = 1")
    protected abstract suspend fun getSelectedSerialNumber(): String?

    @Query("SELECT * FROM Facility WHERE selected = 1")
    abstract suspend fun loadSelectedFacility(): Facility?

    @Query("SELECT * FROM Facility WHERE serialNumber = :serialNumber")
    abstract suspend fun loadFacility(serialNumber: String): Facility?

    @Query("DELETE FROM Facility WHERE serialNumber NOT IN (:serialNumbers)")
    protected abstract suspend fun deleteFacilities(serialNumbers: List<String>)

    @Query("UPDATE Facility SET selected = 0")
    protected abstract suspend fun unselectAll()

    @Query("UPDATE Facility SET selected = 1 WHERE serialNumber = :serialNumber")
    protected abstract suspend fun markSelected(serialNumber: String)

    @Query("UPDATE Facility SET gatewayType = :gatewayType WHERE serialNumber = :serialNumber")
    abstract fun setGatewayType(serialNumber: String, gatewayType: GatewayType?)

    /**
     * Clearing every flag before setting one keeps at most one facility selected; an unknown
     * serialNumber leaves none selected.
     */
    suspend fun selectFacility(serialNumber: String) {
        unselectAll()
        markSelected(serialNumber)
    }

    /**
     * Sets lastSeen and link quality in one statement; null arguments store null.
     */
    @Query("UPDATE Facility SET lastSeen = :lastSeen, facilityLinkQualityPercent = :value WHERE serialNumber = :serialNumber")
    abstract suspend fun updateLastSeen(serialNumber: String, lastSeen: LocalDateTime?, value: Float?)

    /**
     * Replaces the stored facilities with the given list, treating null as empty, and makes sure
     * one of them carries the selection.
     */
    suspend fun updateAllFacilities(facilities: List<Facility>?) {
        val safeFacilities = facilities ?: emptyList()
        val serialNumbers = safeFacilities.map { it.serialNumber }
        // Without a selected facility, keep the previously selected one or fall back to the first.
        if (!safeFacilities.any { it.isSelected }) {
            // Read before deleteFacilities and insertAll change the table, so it still holds the
            // stored selection. Example: incoming A and B with none selected and stored selection
            // B, so B is selected; if the stored one was C, A is selected instead.
            val previousSelected = getSelectedSerialNumber()
            val selectedFacility = when {
                previousSelected != null -> safeFacilities.firstOrNull { it.serialNumber == previousSelected }
                else -> null
            } ?: safeFacilities.firstOrNull()
            selectedFacility?.isSelected = true
        }
        // Removes rows whose serial number is not in the new list before insertAll writes the list
        // back.
        deleteFacilities(serialNumbers)
        insertAll(safeFacilities)
    }

    @Query("UPDATE Facility SET migrationStatus = :migrationStatus WHERE serialNumber = :serialNumber")
    abstract fun setMigrationStatus(serialNumber: String, migrationStatus: MigrationStatus?)

    @Query("UPDATE Facility SET syncState = :syncState WHERE serialNumber = :serialNumber")
    abstract fun setSyncState(serialNumber: String, syncState: SyncState)

    @Query("UPDATE Facility SET hvacMessageSyncState = :syncState WHERE serialNumber = :serialNumber")
    abstract fun setHvacMessageSyncState(serialNumber: String, syncState: SyncState)

    @Query("UPDATE Facility SET selected = :isSelected WHERE serialNumber = :serialNumber")
    abstract suspend fun setSelectedState(serialNumber: String, isSelected: Boolean)

    @Query("UPDATE Facility SET syncState = :syncState WHERE serialNumber = :serialNumber")
    abstract suspend fun updateSyncState(serialNumber: String, syncState: SyncState)

    /**
     * Loads the selected facility, overwrites its quick, away and eco modes, and writes the whole
     * object back with update. It does nothing when no facility is selected. Because ecoMode
     * defaults to null, leaving it out clears isEcoMode.
     */
    suspend fun updateSystemControllerConfiguration(serialNumber: String, quickMode: QuickMode?, awayMode: QuickMode?, ecoMode: Boolean? = null) {
        val selectedFacility = loadSelectedFacility()
        selectedFacility?.apply {
            this.quickMode = quickMode
            this.awayMode = awayMode
            this.isEcoMode = ecoMode
            update(selectedFacility)
        }
    }

}
