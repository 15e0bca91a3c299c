/*
 * The class starts one BackendStandIn for all of its tests, and each test re-points the app at it
 * and clears the selected facility. awaitAnswer turns a callback request into a blocking result:
 * it launches the request on an IO coroutine and idles the main looper until the answer arrives.
 * login and writeOutcome are built on it. Write tests log in, select a facility, and then read the
 * stored value back from the backend at the zone's path, or through a system-control read.
 */
package com.elvafen.remotecontrol.api.services

import android.os.Looper
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.ApiType
import com.elvafen.android.mobildialog3.model.ApiTypeReference
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.utils.ApiUrlPreferences
import com.elvafen.remotecontrol.api.converter.MultiMaticConverter
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.QuickVeto
import com.elvafen.remotecontrol.repository.UserRepository
import com.elvafen.stubs.BackendStandIn
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The API layer against the backend stand-in: login, facility list, and writes to a MultiMatic
 * zone that the stand-in stores and the next system-control read hands back, and to a Senso zone.
 */
@RunWith(RobolectricTestRunner::class)
class HttpRestApiServiceTest {

    companion object {
        private const val USERNAME = "test.user"
        private const val PASSWORD = "Test-Password-1"
        /**
         * A facility the BackendStandIn holds for the seeded account; the facility-list test
         * expects it as a MultiMatic facility named Home.
         */
        private const val SERIAL = "STANDIN00000000000000000001"
        private const val SENSO_SERIAL = "STANDIN00000000000000000002"
        private const val ZONE = "Control_ZO1"
        /**
         * Where the backend keeps that zone's data; the write checks read fields below it.
         */
        private const val ZONE_PATH = "facilities/$SERIAL/systemcontrol/v1/zones/$ZONE"

        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendStandIn().start()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
        }
    }

    @Before
    fun pointAppAtBackend() {
        // The same URL is stored as the custom URL and set as the current API, so both the
        // preferences and the service point at the backend.
        val url = backend.baseUrl()
        ApiUrlPreferences.setCustomUrl(url)
        ApiHelperHolder.switchApiType(ApiTypeReference(ApiType.CUSTOM, url))
        // the services of a facility chosen in an earlier test point at that test's stand-in: start with none, as after a logout
        HttpRestApiService.setFacility("", null, null)
    }

    @After
    fun stopPolling() {
        // Stopped after each test so that polling started during one test does not keep running
        // into the next.
        PollingBackgroundManager.stopPolling()
    }

    /** Runs the request on an IO coroutine, as the repositories do, and waits for its answer. */
    private fun <T> awaitAnswer(request: suspend (answer: (T) -> Unit) -> Unit): T {
        // A latch of one: the first answer releases the wait, and any later answer only overwrites
        // result.
        val latch = CountDownLatch(1)
        var result: T? = null
        // The request runs off the test thread, so this thread stays free to idle the main looper
        // for callbacks delivered there.
        CoroutineScope(Dispatchers.IO).launch {
            request { result = it; latch.countDown() }
        }
        val deadline = System.currentTimeMillis() + 10_000
        // Waits in 10 ms steps and idles the main looper between them; check throws an
        // IllegalStateException once 10 s have passed without an answer.
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < deadline) { "no answer within 10 s" }
        }
        // T may be nullable: writeOutcome answers null on success, so a null result is a valid
        // answer here.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * True from the success callback and false from the failure callback, so a refused login fails
     * the caller's assertTrue rather than timing out.
     */
    private fun login(): Boolean = awaitAnswer { answer ->
        UserRepository.login(USERNAME, PASSWORD, { answer(true) }, { answer(false) })
    }

    /** The write's outcome: null on success, else the error. */
    private fun writeOutcome(write: suspend (RequestCallback<Unit, WriteSystemControlError>) -> Unit) =
        awaitAnswer<WriteSystemControlError?> { answer ->
            write(object : RequestCallback<Unit, WriteSystemControlError>() {
                override fun onSuccess(result: Unit) = answer(null)
                override fun onError(error: WriteSystemControlError) = answer(error)
            })
        }

    /**
     * MultiMatic facility selection for the write tests, with null as its third argument.
     */
    private fun selectMultiMaticFacility() =
        HttpRestApiService.setFacility(SERIAL, SystemcontrollerType.MULTIMATIC, null)

    @Test
    fun loginWithSeededAccountGetsTokenAndSession() {
        assertTrue(login())
        // A successful login leaves the account's username in the stored authentication.
        assertEquals(USERNAME, ApiUrlPreferences.getAuthentication()?.username)
    }

    @Test
    fun tokenRequestWithWrongPasswordEndsInErrorWith401() {
        // Asks the token endpoint directly, with the server URL taken from the preferences; a
        // success answers null.
        val error = awaitAnswer<HttpError?> { answer ->
            HttpRestApiService.getAuthenticationToken(USERNAME, ApiUrlPreferences.getServerUrl(), "wrong-password",
                { answer(null) }, { answer(it) })
        }
        // If the token request succeeds, error is null and this check fails.
        assertEquals(401, error?.statusCode)
    }

    @Test
    fun facilityListHoldsSeededFacility() {
        assertTrue(login())
        val facilities = awaitAnswer<List<Facility>> { answer ->
            HttpRestApiService.requestAvailableFacilities({ answer(it) }, { emptyList() })
        }
        // single also fails if the serial appears more than once.
        val facility = facilities.single { it.serialNumber == SERIAL }
        assertEquals(SystemcontrollerType.MULTIMATIC, facility.type)
        assertEquals("Home", facility.name)
    }

    @Test
    fun daySetpointWrittenForZoneIsReadBack() {
        assertTrue(login())
        selectMultiMaticFacility()
        // Only the id, the type and the value being written are set on the module.
        val zone = FacilityModule(ZONE, FacilityModuleType.MULTIMATIC_HEATING_ZONE, daySetPoint = 23.5f)

        assertNull(writeOutcome { HttpRestApiService.writeDaySetpoint(zone, it) })
        // The write lands in the same setpoint_temperature field that the converter test reads
        // into daySetPoint.
        assertEquals(23.5, backend.get("$ZONE_PATH/heating/configuration/setpoint_temperature").asDouble, 0.0)

        val readBack = awaitAnswer<FacilityModule?> { answer ->
            HttpRestApiService.requestUpdateSystemControlMultiMatic { response, syncStates ->
                answer(response?.zones?.first { it._id == ZONE }?.let {
                    MultiMaticConverter.convertZone(null, null, it, FacilityModuleType.MULTIMATIC_HEATING_ZONE, syncStates)
                })
            }
        }
        assertEquals(23.5f, readBack?.daySetPoint)
    }

    @Test
    fun coolingSetpointWrittenForASensoZoneIsAnsweredAndStored() {
        assertTrue(login())
        // The Senso facility, so writes go under the tli path instead of the MultiMatic one.
        HttpRestApiService.setFacility(SENSO_SERIAL, SystemcontrollerType.SENSO, null)
        // A cooling-zone type, so the manual setpoint must land in cooling_temperature_setpoint,
        // as checked below.
        val zone = FacilityModule("2", FacilityModuleType.SENSO_COOLING_ZONE, manualSetpoint = 22.5f)

        assertNull(writeOutcome { HttpRestApiService.writeManualSetpoint(zone, it) })
        assertEquals(22.5, backend.get("facilities/$SENSO_SERIAL/systemcontrol/tli/v1/zones/2/cooling/configuration/cooling_temperature_setpoint").asDouble, 0.0)
    }

    @Test
    fun quickVetoWrittenForZoneIsStoredAndGoneAfterCancel() {
        assertTrue(login())
        selectMultiMaticFacility()
        // The quick veto's setpoint is the value the backend must store.
        val zone = FacilityModule(ZONE, FacilityModuleType.MULTIMATIC_HEATING_ZONE, quickMode = QuickVeto(setpoint = 24.0f))

        assertNull(writeOutcome { HttpRestApiService.writeQuickVeto(zone, it) })
        assertEquals(24.0, backend.get("$ZONE_PATH/configuration/quick_veto/setpoint_temperature").asDouble, 0.0)

        // cancelQuickMode takes a reference to the module, built here from the id, the type and
        // the zone's name.
        val reference = FacilityModuleReference(ZONE, FacilityModuleType.MULTIMATIC_HEATING_ZONE, "Ground floor")
        assertNull(writeOutcome { HttpRestApiService.cancelQuickMode(QuickModeValue.QUICK_VETO, reference, it) })
        // After the cancel, the quick_veto entry is still stored, with active set to false.
        assertFalse(backend.get("$ZONE_PATH/configuration/quick_veto/active").asBoolean)
    }
}
