/*
 * Keeps app data in step with the backend through coroutine loops in a shared, replaceable scope.
 * startPolling runs only when logged in. It starts an event loop that asks for events every three
 * seconds, maps each resource link to a PollingEvent with the first matching PollingType regex,
 * and calls the matching repository refresh. It also starts a fallback loop that refreshes the
 * selected facility every five minutes. pausePolling cancels and replaces the scope so both jobs
 * can be created again, and pollingActive tells resumePolling whether to restart them.
 */
package com.elvafen.android.mobildialog3.api.polling

import android.util.Log
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.model.ApiEventWithErrorNotification
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.api.services.PollingEvent
import com.elvafen.remotecontrol.api.services.PollingType
import com.elvafen.remotecontrol.enums.Capability
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.repository.PublicRepository
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PollingBackgroundManager {

    /**
     * Only startPolling sets this, and only when logged in; only stopPolling clears it.
     * pausePolling leaves it as is, so resumePolling can bring polling back afterwards.
     */
    private var pollingActive = false

    /**
     * Null means no job runs in the current scope. startPolling keeps a non-null job, so repeated
     * calls never launch a second loop.
     */
    private var eventPollingJob: Job? = null
    private var fallbackPollingJob: Job? = null

    /**
     * Launched in its own scope rather than in scope, so pausePolling and stopPolling do not end
     * it.
     */
    private var backendAvailabilityJob: Job? = null

    /**
     * A cancelled scope cannot launch new coroutines, so pausePolling puts a fresh scope here
     * after cancelling the old one.
     */
    internal var scope = CoroutineScope(Dispatchers.Default)

    private val tag = LogTags.getTag(this)

    val repository get() = DefaultRepository

    fun isPollingActive() = pollingActive

    private fun createEventPollingJob(): Job {
        return scope.launch {
            Log.d(tag, "started event polling job")
            delay(3000)
            while (true) {
                Log.d(tag, "execute event polling")
                // The success callback launches processEventList as a child of this loop's
                // coroutine, so cancelling the scope cancels it too. A null body is treated as no
                // events, and errors are only logged.
                HttpRestApiService.requestEvents({ response ->
                    launch { processEventList(response.body() ?: emptyList()) }
                }, { error ->
                    Logger.debug(tag, "error in event channel. status code: ${error?.statusCode}, reason: ${error?.reason}")
                })
                delay(3000)
            }
        }
    }

    private fun createFallbackJob(): Job {
        return scope.launch {
            Log.d(tag, "started fallback polling job")
            while (true) {
                Log.d(tag, "execute fallback polling")
                updateFacilityData()
                // 5 * 60 * 1000 = 300000 ms, which is five minutes. The first refresh runs right
                // away, with no initial delay.
                delay(5 * 60 * 1000)
            }
        }
    }

    // six update requests report back; the callback runs once all of them have answered
    private fun invokeCallbackIfCode(callback: (() -> Any)?, code: Int) {
        // The same counter is bumped by success and error handlers alike, so the callback fires
        // once, on the sixth answer, whichever way each request ended.
        if (code == 6 && callback != null) callback()
    }

    /**
     * Any exception is logged and swallowed, so one failing refresh does not stop the events
     * queued after it.
     */
    private suspend fun processEvent(event: PollingEvent) {
        try {
            when (event.type) {
                PollingType.ALL_FACILITIES -> repository.requestAvailableFacilities()
                PollingType.HVAC -> repository.requestAvailableHvacMessages()
                PollingType.BOX_STATUS -> repository.requestAuthenticatedGatewayStatus()
                PollingType.FACILITY_DETAILS -> repository.requestFacilityDetails()
                PollingType.FACILITY_STORAGE -> repository.requestFacilityStorage()
                // These five types all lead to the same system control update. A batch holding
                // several of them triggers that call once per distinct event.
                PollingType.SYSTEMCONTROL_COMPLETE,
                PollingType.SYSTEMCONTROL_CONFIGURATION,
                PollingType.ALL_ZONES,
                PollingType.ALL_DHW,
                PollingType.ALL_VENTILATION -> DefaultRepository.requestSystemControlUpdate()
                PollingType.SYSTEMCONTROL_STATUS -> HttpRestApiService.updateSystemcontrolStatus()
                PollingType.ALL_ROOMS -> DefaultRepository.requestAllRooms()
                PollingType.ALL_REPEATERS -> repository.requestRepeaters()
                PollingType.LIVE_REPORTS -> DefaultRepository.requestAvailableLiveDataPoints()
                else -> Log.w(LogTags.getTag(this), "polling type ${event.type.name} not handled")
            }

        } catch (ex: Exception) {
            Log.e(tag, "could not process event", ex)
        }
    }

    private suspend fun processEventList(events: List<ApiEventWithErrorNotification>) {
        // The LinkedHashSet drops events that equal one already queued and keeps first-seen order.
        // Each distinct event is therefore refreshed once per batch, in arrival order.
        val eventQueue = LinkedHashSet<PollingEvent>()
        val eventsAdded = events.size
        Logger.debug(tag, "process $eventsAdded events")
        var newEventCount = 0
        // Events without a resource link are skipped. The first PollingType in declaration order
        // whose regex matches the whole link wins. find runs the regex again to read its capture
        // groups, and the type's groups list picks which group indices become the event's values.
        // For example, groups [1] keeps only the first captured text.
        events.mapNotNull { it.resourceLink }
                .forEach { resourceLink ->
                    val pollingEvent = PollingType
                            .values()
                            .firstOrNull { eventType -> eventType.regex.matches(resourceLink) }
                            ?.let { eventType ->
                                val groupValues = eventType.regex.find(resourceLink)!!.groupValues
                                PollingEvent(eventType, eventType.groups.map { groupValues[it] })
                            }
                    when {
                        pollingEvent == null -> Logger.warn(tag, "event for $resourceLink did not match any polling rule")
                        eventQueue.contains(pollingEvent) -> Logger.verbose(tag, "event for $resourceLink already in queue")
                        eventQueue.add(pollingEvent) -> {
                            newEventCount++
                            Logger.info(tag, "event $pollingEvent added to queue (${resourceLink})")
                        }
                        else -> Logger.error(tag, "event for $resourceLink could not be added to queue!?!")
                    }
                }
        Logger.debug(tag, "event count ${eventQueue.size} ($newEventCount events were added)")
        // Events are handled one after another, in queue order.
        eventQueue.forEach { processEvent(it) }
    }

    /**
     * The null check keeps a single loop across repeated calls. The first request comes after one
     * second, then one follows each second. The answer is only logged, and errors are ignored.
     */
    fun startBackendAvailabilityPolling() {
        if (backendAvailabilityJob == null) {
            backendAvailabilityJob = CoroutineScope(Dispatchers.Default).launch(block = {
                Log.d(LogTags.getTag(this), "start backend availability polling job")
                delay(1000)
                while (true) {
                    Log.d(LogTags.getTag(this), "request available countries call to check backend availability")
                    HttpRestApiService.requestAvailableCountries(onSuccess = {countries -> Log.d(LogTags.getTag(this), "received answer for available countries")}, onError = {})
                    delay(1000)
                }
            })
        }
    }

    /**
     * The analytics event is sent on every call, even when no availability job is running.
     */
    fun stopBackendAvailabilityPolling() {
        AnalyticsTracker.trackEvent("recovered_backend_communication", null)
        Log.d(LogTags.getTag(this), "stopping backend availability polling")
        backendAvailabilityJob?.cancel("stop backend availability polling")
        backendAvailabilityJob = null
    }

    /**
     * Runs in scope, so a pause or stop before it finishes cancels the update. With no selected
     * facility the callback is invoked at once.
     */
    fun updateFacilityData(callback: (() -> Any)? = null) {
        scope.launch {
            val selectedFacility = repository.getSelectedFacility()

            if (selectedFacility == null) {
                Log.w(tag, "cannot update facility data, no selected facility")
                callback?.invoke()
                return@launch
            }

            // Only the six requests below that pass handlers count toward the callback. The room,
            // repeater, system control and HVAC requests do not.
            var countSuccessfulRequests = 0

            if (selectedFacility.capabilities.contains(Capability.ROOM_BY_ROOM)) {
                DefaultRepository.requestAllRooms()
                DefaultRepository.requestRepeaters()
            }

            // Matches any capability whose name contains SYSTEMCONTROL, not one specific
            // capability.
            if (selectedFacility.capabilities.any { it.name.contains("SYSTEMCONTROL")}) {
                repository.requestSystemControlUpdate()
                repository.requestAvailableHvacMessages()
            }

            // Gateway status is requested here and again below. Both replies count, which makes up
            // six with details, storage, migration state and gateway type.
            repository.requestAuthenticatedGatewayStatus(successHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) }, errorHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) } )
            repository.requestFacilityDetails(successHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) }, errorHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) } )
            repository.requestFacilityStorage(successHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) }, errorHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) } )

            repository.requestAuthenticatedGatewayStatus(successHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) }, errorHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) } )
            repository.requestMigrationState(successHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) }, errorHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) } )

            PublicRepository.getGatewayType(selectedFacility.serialNumber, successHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) }, errorHandler = { invokeCallbackIfCode(callback, ++countSuccessfulRequests) } )
        }
    }

    fun startPolling() {
        Log.d(tag, "started background polling")
        // When logged out, nothing is started and pollingActive keeps its previous value.
        val isLoggedOut = !HttpRestApiService.isLoggedIn()

        if (!isLoggedOut) {
            fallbackPollingJob = fallbackPollingJob ?: createFallbackJob()
            eventPollingJob = eventPollingJob ?: createEventPollingJob()
            pollingActive = true
        }
    }

    /**
     * Unlike pausePolling alone, this clears pollingActive, so a later resumePolling does nothing.
     */
    fun stopPolling() {
        Log.d(tag, "stopping background polling")
        pollingActive = false
        pausePolling()
    }

    fun pausePolling() {
        try {
            // Any exception from cancel is ignored, so the scope and job fields are always reset
            // afterwards.
            scope.cancel("background polling paused")
        } catch (e :Exception) {}

        scope = CoroutineScope(Dispatchers.Default)
        eventPollingJob = null
        fallbackPollingJob = null
        Log.d(tag, "paused background polling job")
    }

    /**
     * startPolling checks the login state again, so a logged-out user ends up with polling
     * stopped.
     */
    fun restartPolling() {
        stopPolling()
        startPolling()
    }

    /**
     * Restarts only when polling was started and not stopped since, for example after a
     * pausePolling.
     */
    fun resumePolling() {
        Log.d(tag, "check if polling is active: $pollingActive")
        if (pollingActive) {
            Log.d(tag, "start background polling")
            startPolling()
        }
    }

    /**
     * pausePolling replaces the scope, so a caller holding a previously returned scope keeps a
     * cancelled one.
     */
    fun getScope() = scope
}
