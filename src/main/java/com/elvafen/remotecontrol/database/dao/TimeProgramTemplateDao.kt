/*
 * Room data access for time program templates per facility serial: an observable read, and a
 * transactional replace of every template under one serial and name.
 */
package com.elvafen.remotecontrol.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.elvafen.remotecontrol.model.app.TimeProgramTemplate

@Dao
abstract class TimeProgramTemplateDao : FacilityStore<TimeProgramTemplate> {

    @Query("SELECT * FROM TimeProgramTemplates WHERE facilitySerial = :serial")
    abstract fun getTimeProgramTemplates(serial:String): LiveData<List<TimeProgramTemplate>>

    @Transaction
    open suspend fun storeTimeProgramTemplatesBySerialAndName(serial: String, name: String, templates: List<TimeProgramTemplate>) {
        // Deletion goes by the name argument alone; the new templates are stored as given, and
        // their own names are not checked against it.
        deleteTimeProgramTemplates(serial, name)
        store(templates)
    }

    @Query("DELETE FROM TimeProgramTemplates WHERE facilitySerial = :serial AND name = :name")
    abstract suspend fun deleteTimeProgramTemplates(serial: String, name: String)

}
