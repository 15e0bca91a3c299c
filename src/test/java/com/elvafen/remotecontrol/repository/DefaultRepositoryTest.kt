package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.ApiType
import com.elvafen.android.mobildialog3.model.ApiTypeReference
import com.elvafen.android.mobildialog3.utils.ApiUrlPreferences
import com.elvafen.remotecontrol.api.services.ApiHelperHolder
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.database.await
import com.elvafen.remotecontrol.database.io
import com.elvafen.stubs.BackendStandIn
import androidx.lifecycle.MutableLiveData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The facility list is loaded from the backend stand-in, stored and one facility selected. */
@RunWith(RobolectricTestRunner::class)
class DefaultRepositoryTest {

    private lateinit var backend: BackendStandIn

    @Before
    fun startBackendAndLogIn() {
        backend = BackendStandIn().start()
        ApiUrlPreferences.setCustomUrl(backend.baseUrl())
        ApiHelperHolder.switchApiType(ApiTypeReference(ApiType.CUSTOM, backend.baseUrl()))
        // the services of a facility chosen in an earlier test point at that test's stand-in: start with none, as after a logout
        HttpRestApiService.setFacility("", null, null)
        io { AppDatabase.clearAllTables() }
        val loggedIn = MutableLiveData<Boolean>()
        UserRepository.login("test.user", "Test-Password-1", { loggedIn.postValue(true) }, { loggedIn.postValue(false) })
        assertEquals(true, loggedIn.await())
    }

    @After
    fun stop() {
        PollingBackgroundManager.stopPolling()
        backend.stop()
    }

    @Test
    fun facilityRequestStoresFacilitiesAndSelectsOne() {
        DefaultRepository.requestAvailableFacilities()

        val facilities = DefaultRepository.getFacilitiesLiveData().await { it.size == 2 }
        assertEquals(listOf("STANDIN00000000000000000001", "STANDIN00000000000000000002"), facilities.map { it.serialNumber }.sorted())
        // nothing was selected before, so the first one is
        assertEquals("STANDIN00000000000000000001", facilities.single { it.isSelected }.serialNumber)
    }
}
