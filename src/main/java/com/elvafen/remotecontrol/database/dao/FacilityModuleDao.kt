/*
 * Stores facility modules in the facilityModule table via Room, addressing each row by type plus
 * id. Single-column UPDATE queries change one field, while @Transaction methods bundle reads,
 * deletes and writes so LiveData observers never see a half-applied change. Selection and
 * availability live as flags on the rows, and whole objects are written through save, saveAll and
 * update inherited from FacilityStore.
 */
package com.elvafen.remotecontrol.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.FacilityModuleType.CIRCULATION
import com.elvafen.remotecontrol.enums.FacilityModuleType.DHW
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.TimeProgram
import org.threeten.bp.LocalDateTime

/**
 * Dao implementation for FacilityModule objects.
 */
@Dao
abstract class FacilityModuleDao : FacilityStore<FacilityModule> {

    /**
     * Clears the flag on every module, then sets it on the one with this type and id, so at most
     * one module stays selected. The transaction keeps observers from seeing no module selected
     * between the two updates.
     */
    @Transaction
    open suspend fun selectFacilityModule(facilityModuleType: FacilityModuleType, id: String) {
        unselectAllFacilityModules()
        markFacilityModuleSelected(facilityModuleType, id)
    }

    /**
     * Read-modify-write in one transaction so quick mode and sync state are written together;
     * nothing happens if no row matches.
     */
    @Transaction
    open suspend fun setQuickMode(
        facilityModuleType: FacilityModuleType,
        id: String,
        quickMode: QuickMode?,
        syncState: SyncState
    ) {
        getFacilityModule(facilityModuleType, id)?.let {
            it.quickMode = quickMode
            it.syncState = syncState
            update(it)
        }
    }

    /**
     * Makes the stored modules of one type match freshFacilityModules: rows whose id is not in the
     * list are deleted, and the rest are saved from the list. Example: stored A (selected) and B,
     * fresh [A, C] → B is deleted, the fresh A gets isSelected = true, then A and C are saved.
     */
    @Transaction
    open suspend fun updateAllFacilityModulesOfType(
        facilityModuleType: FacilityModuleType,
        freshFacilityModules: List<FacilityModule>
    ) {
        // Runs before the selection lookup, so only ids still present are read. An empty list
        // makes NOT IN () match every row, removing all modules of the type.
        deleteOfTypeExcept(facilityModuleType, freshFacilityModules.map { it.id })
        // fresh modules come unselected: the selected one stays selected
        getFacilityModulesOfType(facilityModuleType).filter { it.isSelected }
            .forEach { selected -> freshFacilityModules.find { it.id == selected.id }?.isSelected = true }
        // Must come after the flag copy, since the fresh objects overwrite the stored rows and
        // would otherwise drop the selection.
        saveAll(freshFacilityModules)
    }

    /**
     * Only available modules, in sortationIndex order; Room re-emits whenever the table changes.
     */
    @Query("SELECT * FROM facilityModule WHERE available = 1 ORDER BY sortationIndex")
    abstract fun getFacilityModulesLiveData(): LiveData<List<FacilityModule>>

    @Query("SELECT * FROM facilityModule ORDER BY sortationIndex")
    abstract suspend fun getAllFacilityModules(): List<FacilityModule>

    @Query("SELECT * FROM facilityModule WHERE type = :facilityModuleType AND id = :id")
    abstract suspend fun getFacilityModule(facilityModuleType: FacilityModuleType, id: String): FacilityModule?

    @Query("SELECT * FROM facilityModule WHERE type = :facilityModuleType ORDER BY sortationIndex")
    abstract suspend fun getFacilityModulesOfType(facilityModuleType: FacilityModuleType): List<FacilityModule>

    /**
     * No ORDER BY, so which available module is returned is not fixed by the query; null when none
     * is available.
     */
    @Query("SELECT * FROM facilityModule WHERE available = 1 LIMIT 1")
    abstract fun getFacilityModuleLiveData(): LiveData<FacilityModule?>

    @Query("SELECT * FROM facilityModule WHERE available = 1 LIMIT 1")
    abstract suspend fun getAnyFacilityModule(): FacilityModule?

    @Query("UPDATE facilityModule SET isSelected = 1 WHERE type = :facilityModuleType AND id = :id")
    protected abstract suspend fun markFacilityModuleSelected(facilityModuleType: FacilityModuleType, id: String)

    @Query("UPDATE facilityModule SET iconId = :iconId WHERE type = :facilityModuleType AND id = :id")
    abstract suspend fun setIconId(facilityModuleType: FacilityModuleType, id: String, iconId: IconId?)

    @Query("UPDATE facilityModule SET timeProgram = :timeProgram WHERE type = :facilityModuleType AND id = :id")
    abstract suspend fun setTimeProgram(facilityModuleType: FacilityModuleType, id: String, timeProgram: TimeProgram)

    @Query("UPDATE facilityModule SET lastSyncTime = :lastSyncTime WHERE type = :facilityModuleType AND id = :id")
    abstract suspend fun setLastSyncTime(
        facilityModuleType: FacilityModuleType,
        id: String,
        lastSyncTime: LocalDateTime
    )

    @Query("UPDATE facilityModule SET syncState = :syncState WHERE type = :facilityModuleType AND id = :id")
    abstract suspend fun setSyncState(facilityModuleType: FacilityModuleType, id: String, syncState: SyncState?)

    /**
     * Affects every row regardless of type; protected, so only this class's methods such as
     * selectFacilityModule call it.
     */
    @Query("UPDATE facilityModule SET isSelected = 0")
    protected abstract suspend fun unselectAllFacilityModules()

    @Query("DELETE FROM facilityModule")
    abstract suspend fun deleteAll()

    @Query("DELETE FROM facilityModule WHERE type = :facilityModuleType AND id NOT IN(:ids)")
    protected abstract suspend fun deleteOfTypeExcept(
        facilityModuleType: FacilityModuleType,
        ids: List<String>
    )

    /**
     * Sets the flag on every module of the type, not on a single row.
     */
    @Query("UPDATE facilityModule SET available = :available WHERE type = :facilityModuleType")
    abstract suspend fun setAvailability(facilityModuleType: FacilityModuleType, available: Boolean)

    /**
     * Both updates share one transaction, so observers of the available-only queries see DHW and
     * circulation change together.
     */
    @Transaction
    open suspend fun updateDhwAndCirculationAvailability(
        dhwAvailable: Boolean,
        circulationAvailable: Boolean
    ) {
        setAvailability(DHW, dhwAvailable)
        setAvailability(CIRCULATION, circulationAvailable)
    }

    @Query("UPDATE facilityModule SET available = :available")
    abstract suspend fun setAllAvailability(available: Boolean)

    @Query("UPDATE facilityModule SET isEcoMode = :isEcoMode")
    abstract suspend fun setAllEcoMode(isEcoMode: Boolean)
}
