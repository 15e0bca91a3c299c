/*
 * Room data access for resource states of one facility serial: a blocking read of all its rows,
 * and a replace that deletes the rows matching the incoming links before storing the batch.
 */
package com.elvafen.remotecontrol.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.elvafen.remotecontrol.model.app.ApiResourceState

@Dao
abstract class ResourceStateDao : FacilityStore<ApiResourceState> {

    @Query("SELECT * FROM ResourceStates WHERE facilitySerial = :serial")
    abstract fun getResourceStates(serial: String): List<ApiResourceState>

    /**
     * Deletes all ApiResourceStates with corresponding resourceLinks that are provided in states list
     * and creates states
     */
    @Transaction
    open suspend fun updateStates(serial: String, states: List<ApiResourceState>) {
        // Only links named in the batch are deleted, so other states of this serial survive, and
        // @Transaction makes the delete and the store succeed or roll back together.
        val resourceLinks = states.map { it.resourceLink }
        deleteResourceLinks(serial, resourceLinks)
        store(states)
    }

    @Query("DELETE FROM ResourceStates WHERE facilitySerial = :serial AND resourceLink IN (:resourceLinks)")
    abstract suspend fun deleteResourceLinks(serial: String, resourceLinks: List<String>)


}
