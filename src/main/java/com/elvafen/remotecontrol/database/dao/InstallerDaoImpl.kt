/*
 * Implements InstallerDao on the installer table, keyed by serialNumber; every column is a plain
 * string, so values are written and read without converters.
 */
package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import com.elvafen.remotecontrol.model.app.InstallerInformation

/**
 * InstallerDao on the installer table.
 */
class InstallerDaoImpl(private val __db: RoomDatabase) : InstallerDao(),
    FacilityStore<InstallerInformation> by TableStore(
        __db, "installer",
        listOf("serialNumber", "companyName", "firstName", "lastName", "phone", "mobile", "email"),
        listOf("serialNumber"),
        { listOf(it.serialNumber, it.companyName, it.firstName, it.lastName, it.phone, it.mobile, it.email) }
    ) {

    // Null when no installer is stored for that serial.
    override suspend fun getInstallerInformation(serialNumber: String): InstallerInformation? =
        __db.queryFirst("SELECT * FROM installer WHERE serialNumber = ?", listOf(serialNumber), ::readInstallerInformation)

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}

/**
 * Builds through the no-argument constructor and property setters; serialNumber must be non-null,
 * the other fields may be null.
 */
private fun readInstallerInformation(cursor: Cursor): InstallerInformation = InstallerInformation().apply {
    serialNumber = cursor.string("serialNumber")!!
    companyName = cursor.string("companyName")
    firstName = cursor.string("firstName")
    lastName = cursor.string("lastName")
    phone = cursor.string("phone")
    mobile = cursor.string("mobile")
    email = cursor.string("email")
}
