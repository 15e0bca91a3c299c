/*
 * Implements TimeProgramTemplateDao on time_program_template: writes go to a TableStore keyed by
 * facilitySerial, name, module type and module id, and rows are read by readTimeProgramTemplate
 * with the module type and time program converted from text.
 * storeTimeProgramTemplatesBySerialAndName runs the base class's steps in one transaction.
 */
package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import com.elvafen.remotecontrol.database.DatabaseConverters
import com.elvafen.remotecontrol.model.app.TimeProgramTemplate

private val converters = DatabaseConverters()

/**
 * TimeProgramTemplateDao on the time_program_template table. The templates read are those of the
 * given facility serial.
 */
class TimeProgramTemplateDaoImpl(private val __db: RoomDatabase) : TimeProgramTemplateDao(),
    FacilityStore<TimeProgramTemplate> by TableStore(
        __db, "time_program_template",
        listOf("facilitySerial", "name", "facilityModuleType", "facilityModuleId", "timeProgram"),
        listOf("facilitySerial", "name", "facilityModuleType", "facilityModuleId"),
        {
            // Same order as the column list; module type and time program are stored as text.
            listOf(
                it.facilitySerial, it.name, converters.facilityModuleTypeToString(it.facilityModuleType),
                it.facilityModuleId, converters.timeProgramToString(it.timeProgram)
            )
        }
    ) {

    // Every template of that serial, across all names and modules.
    override fun getTimeProgramTemplates(serial: String): LiveData<List<TimeProgramTemplate>> =
        __db.liveList("time_program_template", "SELECT * FROM time_program_template WHERE facilitySerial = ?", listOf(serial), ::readTimeProgramTemplate)

    // Removes every row with that serial and name, whatever its module type and id.
    override suspend fun deleteTimeProgramTemplates(serial: String, name: String) =
        __db.execute("DELETE FROM time_program_template WHERE facilitySerial = ? AND name = ?", listOf(serial, name))

    override suspend fun storeTimeProgramTemplatesBySerialAndName(serial: String, name: String, templates: List<TimeProgramTemplate>) =
        __db.withTransaction { super.storeTimeProgramTemplatesBySerialAndName(serial, name, templates) }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

/**
 * All five values must be non-null, including the converted type and time program, or the read
 * throws.
 */
private fun readTimeProgramTemplate(cursor: Cursor): TimeProgramTemplate = TimeProgramTemplate(
    facilitySerial = cursor.string("facilitySerial")!!,
    name = cursor.string("name")!!,
    facilityModuleType = converters.stringToFacilityModuleType(cursor.string("facilityModuleType"))!!,
    facilityModuleId = cursor.string("facilityModuleId")!!,
    timeProgram = converters.stringToTimeProgram(cursor.string("timeProgram"))!!
)
