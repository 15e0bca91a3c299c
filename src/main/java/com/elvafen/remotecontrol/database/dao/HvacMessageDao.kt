package com.elvafen.remotecontrol.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.elvafen.remotecontrol.model.app.HvacMessage

/**
 * Dao for the HVAC messages (errors, maintenance, status) of the selected facility.
 */
@Dao
abstract class HvacMessageDao : FacilityStore<HvacMessage> {

    @Query("SELECT * FROM hvac_messages")
    abstract fun getHvacMessages(): LiveData<List<HvacMessage>>

    @Query("DELETE FROM hvac_messages")
    protected abstract suspend fun deleteAll()

    /**
     * Replaces every stored message by the given ones, so messages the backend no longer reports
     * are dropped. The transaction keeps observers from seeing the table empty in between.
     */
    @Transaction
    open suspend fun updateAllHvacMessages(listHvacMessages: List<HvacMessage>) {
        deleteAll()
        insertAll(listHvacMessages)
    }
}
