/*
 * Exercises the DAO families of the shared AppDatabase instance on Robolectric's SQLite. Writes go
 * through io, and reads happen either inside the same io block or afterwards from LiveData through
 * await, which runs the main looper. The Before hook empties every table, so each test starts
 * empty even though db is one instance for all of them. Writes and reads that must see each other
 * run in order within one io block. LiveData reads pass a check to await, so that an earlier,
 * stale or empty value is skipped.
 */
package com.elvafen.remotecontrol.database.dao

import com.elvafen.remotecontrol.api.model.ApiLink
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.api.services.SyncStateRepository
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.database.await
import com.elvafen.remotecontrol.database.io
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.Address
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.model.app.TimeProgramTemplate
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.model.app.report.ReportItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset

/**
 * The queries the jobs run, on the app's own AppDatabase (Room on Robolectric's SQLite), one
 * test per DAO family.
 */
@RunWith(RobolectricTestRunner::class)
class DaoTest {

    /**
     * One instance serves every test; only clearDatabase isolates them.
     */
    private val db = AppDatabase.getInstance()

    /**
     * The serial doubles as the name; every other field keeps Facility's defaults.
     */
    private fun facility(serial: String) = Facility().apply { serialNumber = serial; name = serial }

    @Before
    fun clearDatabase() = io { AppDatabase.clearAllTables() }

    @Test
    fun facilityListKeepsOneSelection() {
        val dao = db.getFacilityDao()
        // A fixed time, so the QuickMode equality check below compares exact values.
        val partyUntil = LocalDateTime.of(2024, 5, 1, 18, 0)
        io {
            // none flagged: the first one is selected
            dao.updateAllFacilities(listOf(facility("A"), facility("B")))
            assertEquals("A", dao.loadSelectedFacility()?.serialNumber)

            dao.selectFacility("B")
            // a fresh list keeps the previous selection; a facility no longer listed is deleted
            dao.updateAllFacilities(listOf(facility("B"), facility("C")))
            // sortedBy makes the check independent of the DAO's row order. The expected list holds
            // exactly B and C, so A must have been deleted.
            assertEquals(listOf("B" to true, "C" to false), dao.loadFacilities().map { it.serialNumber to it.isSelected }.sortedBy { it.first })

            // The last argument, true, is read back below as isEcoMode.
            dao.updateSystemControllerConfiguration("B", QuickMode(QuickModeValue.PARTY, end = partyUntil), null, true)
        }
        // The check waits until the quick mode has arrived; a value delivered before the update
        // would fail the assertion.
        val selected = dao.getSelectedFacilityLive().await { it?.quickMode != null }!!
        assertEquals(QuickMode(QuickModeValue.PARTY, end = partyUntil), selected.quickMode)
        assertEquals(true, selected.isEcoMode)
    }

    @Test
    fun facilityModulesSortedHiddenAndSelected() {
        val dao = db.getFacilityModuleDao()
        val zone = FacilityModuleType.MULTIMATIC_HEATING_ZONE
        io {
            // The sortation indexes run opposite to the ids, so order by index gives Z3, Z2, Z1.
            dao.updateAllFacilityModulesOfType(zone, listOf(
                FacilityModule("Z1", zone, sortationIndex = 2),
                FacilityModule("Z2", zone, sortationIndex = 1),
                FacilityModule("Z3", zone, sortationIndex = 0)
            ))
            // The hot-water module is hidden and has the highest index, 3.
            dao.updateAllFacilityModulesOfType(FacilityModuleType.DHW, listOf(FacilityModule("H", FacilityModuleType.DHW, sortationIndex = 3, isHidden = true)))
            // a fresh zone list drops the zone no longer sent and leaves other types alone
            dao.updateAllFacilityModulesOfType(zone, listOf(
                FacilityModule("Z1", zone, sortationIndex = 2),
                FacilityModule("Z2", zone, sortationIndex = 1)
            ))
            // The order across types follows sortationIndex: Z2 (1), Z1 (2), H (3). Z3 is gone,
            // and the hidden H is still listed by this query.
            assertEquals(listOf("Z2", "Z1", "H"), dao.getAllFacilityModules().map { it.id })
        }
        // the dashboard stream leaves hidden modules out until storage says they are available
        assertEquals(listOf("Z2", "Z1"), dao.getFacilityModulesLiveData().await().map { it.id })
        io { dao.updateDhwAndCirculationAvailability(dhwAvailable = true, circulationAvailable = false) }
        // The size check waits past the two-item value the stream held before the availability
        // update.
        assertEquals(listOf("Z2", "Z1", "H"), dao.getFacilityModulesLiveData().await { it.size == 3 }.map { it.id })

        io { dao.selectFacilityModule(zone, "Z2") }
        assertEquals("Z2", dao.getFacilityModuleLiveData().await()?.id)

        // the dashboard's own order and the temperature flag are kept per facility, in one row
        val permanent = db.getPermanentFacilityModuleDataDao()
        io {
            permanent.setSortationIndex("S", zone, "Z1", 0)
            permanent.setShowCurrentTemperature("S", zone, "Z1", true)
            // The same module under another serial gets a row of its own, so single() for "S"
            // still finds exactly one row.
            permanent.setSortationIndex("OTHER", zone, "Z1", 5)
            val stored = permanent.getPermanentDataList("S").single()
            // Both setters wrote to the one row for S, Z1: index 0 and flag true.
            assertEquals(0 to true, stored.sortationIndex to stored.showCurrentTemperature)
        }
    }

    @Test
    fun reportItemsReplacedPerType() {
        val dao = db.getReportItemDao()
        // The key also fills the fifth argument; the other fields are fixed.
        fun item(key: String, type: ReportType) = ReportItem(key, "device", "Device", type, key, 1.5f)
        io {
            dao.updateAllReportItemsOfType(ReportType.HVAC_LIVE_DATA, listOf(item("a", ReportType.HVAC_LIVE_DATA), item("b", ReportType.HVAC_LIVE_DATA)))
            dao.updateAllReportItemsOfType(ReportType.HVAC_HISTORICAL, listOf(item("c", ReportType.HVAC_HISTORICAL)))
            // The new live-data list holds only b, so a is dropped while c, of the historical
            // type, stays.
            dao.updateAllReportItemsOfType(ReportType.HVAC_LIVE_DATA, listOf(item("b", ReportType.HVAC_LIVE_DATA)))
        }

        // sorted() is used because the stream's row order is not asserted.
        assertEquals(listOf("b", "c"), dao.getReportItemsLiveData().await().map { it.key }.sorted())
    }

    @Test
    fun resourceStatesGiveFacilityAndModuleSyncStates() = io {
        val serial = "S1"
        // The facility is flagged selected, so loadSelectedFacility below finds it.
        db.getFacilityDao().insertAll(listOf(facility(serial).apply { isSelected = true }))
        val zone = FacilityModuleType.MULTIMATIC_HEATING_ZONE
        // The zone gets a time program so that the time program's own sync state has somewhere to
        // be stored.
        db.getFacilityModuleDao().saveAll(listOf(FacilityModule("Z1", zone, timeProgram = TimeProgram(TimeProgramType.WINDOWS_WITH_SETPOINT))))
        // The link is "/facilities/S1" plus the suffix, and an empty suffix is the facility
        // itself.
        fun state(state: String, link: String, timestamp: Long? = null) = ApiSyncState(state, timestamp, ApiLink("self", "/facilities/$serial$link"))

        // the API layer hands on the states of each answer with the answer's request path
        val path = "facilities/$serial/systemcontrol/v1/"
        SyncStateRepository.updateResourceStates(path, listOf(
            state("synced", ""),
            state("PENDING", "/systemcontrol/v1/zones/Z1/heating/configuration", 5_000),
            state("OUTDATED", "/systemcontrol/v1/zones/Z1/heating/timeprogram", 1_000),
            state("UNKNOWN", "/systemcontrol/v1/zones/Z1")
        ))
        var module = db.getFacilityModuleDao().getFacilityModule(zone, "Z1")!!
        assertEquals(SyncState.SYNCED, db.getFacilityDao().loadSelectedFacility()?.syncState)
        // The configuration link's PENDING becomes the module's state, not the UNKNOWN of the bare
        // zone link; the time-program link's OUTDATED goes to the time program.
        assertEquals(SyncState.PENDING, module.syncState)
        assertEquals(SyncState.OUTDATED, module.timeProgram?.syncState)
        // Epoch second 1 is the 1_000 ms timestamp of the time-program state; the 5_000 ms one
        // would give second 5.
        assertEquals(LocalDateTime.ofEpochSecond(1, 0, ZoneOffset.UTC), module.lastDataUpdate)

        // a later answer for one link replaces that link's state only
        SyncStateRepository.updateResourceStates(path, listOf(state("SYNCED", "/systemcontrol/v1/zones/Z1/heating/configuration")))
        module = db.getFacilityModuleDao().getFacilityModule(zone, "Z1")!!
        // With the configuration now SYNCED, the module shows OUTDATED, the state still stored for
        // its time-program link.
        assertEquals(SyncState.OUTDATED, module.syncState)
        assertEquals(3, db.getResourceStateDao().getResourceStates(serial).size)
    }

    @Test
    fun timeProgramTemplatesReplacedPerSerialAndName() {
        val dao = db.getTimeProgramTemplateDao()
        // One program object is shared by all templates, so any template's timeProgram can be
        // compared with it.
        val program = TimeProgram(TimeProgramType.WINDOWS_WITH_SETPOINT, daySetpoint = 21f)
        fun template(serial: String, name: String, id: String) =
            TimeProgramTemplate(serial, name, FacilityModuleType.ROOM, id, program)
        io {
            dao.storeTimeProgramTemplatesBySerialAndName("S", "weekday", listOf(template("S", "weekday", "0"), template("S", "weekday", "1")))
            dao.storeTimeProgramTemplatesBySerialAndName("S", "holiday", listOf(template("S", "holiday", "0")))
            dao.storeTimeProgramTemplatesBySerialAndName("OTHER", "weekday", listOf(template("OTHER", "weekday", "0")))
            // This replaces S/weekday's two templates with id 1 alone, leaving S/holiday and OTHER
            // untouched; S then has holiday/0 and weekday/1.
            dao.storeTimeProgramTemplatesBySerialAndName("S", "weekday", listOf(template("S", "weekday", "1")))
        }

        // Waiting for size 2 skips any value delivered before the replacement.
        val templates = dao.getTimeProgramTemplates("S").await { it.size == 2 }
        assertEquals(listOf("holiday/0", "weekday/1"), templates.map { "${it.name}/${it.facilityModuleId}" }.sorted())
        assertEquals(program, templates.first().timeProgram)

        // Deleting S/holiday leaves only weekday/1 for S.
        io { dao.deleteTimeProgramTemplates("S", "holiday") }
        assertEquals(listOf("1"), dao.getTimeProgramTemplates("S").await { it.size == 1 }.map { it.facilityModuleId })
    }

    @Test
    fun userIsTheOnlyStoredAccount() {
        val dao = db.getUserDao()
        // Only the city is set, so the street must read back as null.
        val user = User().apply {
            username = "test.user"
            address = Address().apply { city = "Exampletown" }
        }
        io {
            // An older account is stored first, so the deleteCredentials step that follows has
            // another account to drop.
            dao.save(User().apply { username = "old.user" })
            // saving user data drops other accounts, then stores the new one
            dao.deleteCredentials(user.username)
            dao.save(user)
            dao.updatePushNotificationSetting(true)
        }

        // The check waits until the push setting written after save has reached the stored row.
        val stored = dao.currentUser.await { it?.sendPushNotifications == true }
        assertEquals("test.user", stored.username)
        assertEquals("Exampletown", stored.address?.city)
        assertNull(stored.address?.street)
        // getUser is called inside io, unlike the LiveData read above.
        io { assertEquals("test.user", dao.getUser()?.username) }
    }
}
