/*
 * Tests the polling end to end under Robolectric against a local test backend. It points the API
 * at that backend, seeds the database with a single facility, logs in, and stores one event that
 * names the live-report resource. It then selects the facility and waits until the repository's
 * report items hold live data for the two expected devices.
 */
package com.elvafen.android.mobildialog3.api.polling

import androidx.lifecycle.MutableLiveData
import com.elvafen.android.mobildialog3.model.ApiType
import com.elvafen.android.mobildialog3.model.ApiTypeReference
import com.elvafen.android.mobildialog3.utils.ApiUrlPreferences
import com.elvafen.remotecontrol.api.services.ApiHelperHolder
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.database.await
import com.elvafen.remotecontrol.database.io
import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.repository.UserRepository
import com.elvafen.stubs.BackendStandIn
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An event on the facility's event channel makes the polling refresh the resource it names. */
@RunWith(RobolectricTestRunner::class)
class PollingBackgroundManagerTest {

    private val serial = "STANDIN00000000000000000001"
    private val backend = BackendStandIn().start()

    @After
    fun stop() {
        // Stops the polling that selectFacility started, so it does not carry into later tests.
        PollingBackgroundManager.stopPolling()
        backend.stop()
    }

    @Test
    fun liveReportEventRefreshesLiveReportItems() {
        ApiUrlPreferences.setCustomUrl(backend.baseUrl())
        // Both the URL preference and the API type are switched, so requests go to the test
        // backend's base URL.
        ApiHelperHolder.switchApiType(ApiTypeReference(ApiType.CUSTOM, backend.baseUrl()))
        // the services of a facility chosen in an earlier test point at that test's stand-in: start with none, as after a logout
        HttpRestApiService.setFacility("", null, null)
        io {
            // Clearing all tables first leaves the inserted facility as the only one stored.
            AppDatabase.clearAllTables()
            DefaultRepository.facilityDao.insertAll(listOf(Facility().apply { serialNumber = serial }))
        }
        val loggedIn = MutableLiveData<Boolean>()
        UserRepository.login("test.user", "Test-Password-1", { loggedIn.postValue(true) }, { loggedIn.postValue(false) })
        // The assertion fails if the login's error handler posted false instead.
        assertEquals(true, loggedIn.await())
        backend.put("facilities/$serial/events/v1", JsonParser.parseString("""[{"error_state": "NO_ERROR", "resourceLink": "/facilities/$serial/livereport/v1"}]"""))

        // selecting the facility (re)starts the polling, as the app does
        DefaultRepository.selectFacility(serial)

        // Waits for a list that holds an HVAC_LIVE_DATA item, skipping emissions that have no live
        // data yet.
        val items = DefaultRepository.reportItems.await { items -> items.any { it.type == ReportType.HVAC_LIVE_DATA } }
        // Only the device names are compared, as a set, so order and duplicates among the live
        // items do not matter.
        assertEquals(setOf("System", "Hot water"), items.filter { it.type == ReportType.HVAC_LIVE_DATA }.map { it.deviceName }.toSet())
    }
}
