/*
 * Keeps the app's stored facility and facility-module records in step with responses from two
 * controller families, and starts most of the app's network reads and writes in the background.
 * The two complete handlers apply one response in a fixed order: status, zones, hot water and
 * circulation, ventilation, then configuration. Each process step reads the current modules,
 * matches every API item to an existing module by id and type, converts it, and hands the result
 * list for that module type to the DAO. Most public methods only launch a coroutine on
 * PollingBackgroundManager.scope and pass the caller's callbacks, with null handlers wrapped into
 * no-ops, to a request function. The LiveData getters expose DAO queries, and two methods run on
 * their own IO scope instead of the polling scope.
 */
package com.elvafen.remotecontrol.repository

import android.util.Log

import androidx.lifecycle.LiveData

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.model.account.AdditionalUser
import com.elvafen.android.mobildialog3.model.control.room.Room
import com.elvafen.android.mobildialog3.model.help.feedback.Feedback
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.android.mobildialog3.ui.location.RbrSettingsFragment
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.converter.MultiMaticConverter
import com.elvafen.remotecontrol.api.converter.SensoConverter
import com.elvafen.remotecontrol.api.model.ApiEMStrategiesResponse
import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffsets
import com.elvafen.remotecontrol.api.model.ApiFacilityDetailsResponse
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.api.model.FacilityConsent
import com.elvafen.remotecontrol.api.model.MigrationTokenWrapper
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiSystemcontrolStatus
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticDHW
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticSystemcontrolConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticSystemcontrolResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticVentilation
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticZone
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliDhw
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliVentilation
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZone
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.assistants.tpa.TimeProgramAssistantData
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.HmipInstallationStatus
import com.elvafen.remotecontrol.model.app.InstallerInformation
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.utils.LogTags

import com.elvafen.remotecontrol.api.services.RequestCallback

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.elvafen.remotecontrol.database.realm.RealmUtils

/**
 * Singleton repository. Several methods reach the DAOs through BaseApplication.repository rather
 * than through its own members, so those writes go to whichever repository instance is registered
 * there.
 */
object DefaultRepository : Repository() {

    /**
     * Log tag used by the Realm room migration below.
     */
    internal val tag = LogTags.getTag(this)

    /**
     * Built once when the object is first used, so getFacilitiesLiveData returns this same
     * instance on every call. getSelectedFacilityLiveData and getModulesLiveData ask the DAO again
     * on each call instead.
     */
    private val facilitiesLiveData: LiveData<List<Facility>> = facilityDao.getFacilitiesLive()

    /**
     * Status runs only when the response contains one. Configuration runs last, so its
     * setAllEcoMode call covers the module set that the zone, hot water and ventilation steps have
     * just written. Every step reads the stored modules again, so a later step sees what the
     * earlier steps wrote.
     */
    internal val multiMaticCompleteHandler: suspend (ApiMultiMaticSystemcontrolResponse, List<ApiSyncState>) -> Unit = { multiMaticResponse, syncStates ->
        multiMaticResponse.status?.let { getSystemControlStatusHandler().invoke(it) }
        processMMZones(multiMaticResponse.zones, syncStates)
        processMMDhw(multiMaticResponse.dhw, syncStates)
        processMMVentilation(multiMaticResponse.ventilation, syncStates)
        processMMConfiguration(multiMaticResponse.configuration)
    }

    /**
     * Same order as the multiMatic handler. The configuration handler is called even when
     * tliResponse.configuration is null, so a selected facility still gets a manual cooling mode
     * converted from a null value.
     */
    internal val tliCompleteHandler: suspend (ApiTliResponse, List<ApiSyncState>) -> Unit = { tliResponse, syncStates ->
        tliResponse.status?.let { getSystemControlStatusHandler().invoke(it) }
        processTliZones(tliResponse.zones, syncStates)
        processTliDhw(tliResponse.dhw, syncStates)
        processTliVentilation(tliResponse.ventilation, syncStates)
        getTliConfigurationHandler().invoke(tliResponse.configuration)
    }

    /**
     * Converts the raw status, then stores the controller time as last-seen and the outside
     * temperature on the facility row. That row is keyed by the serial number held by
     * HttpRestApiService, not by the selected facility. With no serial number, nothing is written.
     */
    private val systemControlStatusHandler: suspend (ApiSystemcontrolStatus) -> Unit = { systemControlStatus ->
        val status = SensoConverter.toSystemControlStatus(systemControlStatus)
        val serialNumber = HttpRestApiService.getSerialNumber()
        if (serialNumber != null) BaseApplication.repository.facilityDao.updateLastSeen(serialNumber = serialNumber, lastSeen = status.systemControllerTime, value = status.outsideTemperature)
    }

    /**
     * Two-argument form for callers that also deliver sync states. The states are ignored, so its
     * effect is the same as the plain status handler.
     */
    private val systemControlStatusSyncHandler: suspend (ApiSystemcontrolStatus, List<ApiSyncState>) -> Unit = { systemControlStatus, _ ->
        getSystemControlStatusHandler().invoke(systemControlStatus)
    }

    /**
     * Nothing is written when no facility is selected. awayMode is always passed as null here.
     * The manual cooling mode is resolved against the controller time stored on the selected
     * facility, not the time in the current response.
     */
    private val tliConfigurationHandler: suspend (ApiTliConfiguration?) -> Unit = { configuration ->
        val facility = BaseApplication.repository.getSelectedFacility()
        facility?.let {
            BaseApplication.repository.facilityDao.updateSystemControllerConfiguration(
                serialNumber = it.serialNumber,
                quickMode = SensoConverter.toManualCoolingMode(configuration?.manual_cooling, it.systemControlStatus?.systemControllerTime),
                awayMode = null
            )
        }
    }

    /**
     * Moves one setting per room out of Realm before the Realm rooms are removed. The passed
     * module objects are only changed in memory; this function does not store them.
     */
    internal fun migrateRoomTemperatureSettings(facilityModules: List<FacilityModule>) {
        val listRooms = Room.readAllRoomsFromRealm()
        Log.d(tag, "found ${listRooms.size} rooms in realm, start migrating temperature settings")

        // A room matches the first module whose id equals its room index as text, whatever the
        // module type. For example, roomIndex 3 matches a module with id "3". A room with no match
        // changes nothing.
        listRooms.forEach { room ->
            facilityModules.firstOrNull { it.id == room.roomIndex.toString() }?.let { module ->
                module.showCurrentTemperature = room.configuration.isSettingCurrentTemperature
            }
        }

        // Runs after the copy loop, because the rooms have to be read before they are deleted.
        // Rooms that had no matching module are deleted as well.
        RealmUtils.deleteAll(Room::class.java)
        // Reads Realm again after the delete to log how many rooms are left.
        Log.d(tag, "rooms after migration: ${Room.readAllRoomsFromRealm().size}")
    }

    /**
     * Reads the selected facility through its own facilityDao, while the write below goes through
     * BaseApplication.repository.
     */
    private suspend fun processMMConfiguration(configuration: ApiMultiMaticSystemcontrolConfiguration?) {
        val facility = facilityDao.loadSelectedFacility()
        // The check compares the quick mode name as text. A QUICK_VETO yields a null quickMode. A
        // missing configuration or quickmode also makes the check true, since null is not equal to
        // "QUICK_VETO", so convertQuickMode is then called with a null quick mode.
        val quickMode = if (configuration?.quickmode?.quickmode != QuickModeValue.QUICK_VETO.name) {
            MultiMaticConverter.convertQuickMode(facility, configuration?.quickmode)
        } else {
            null
        }

        // Converted even when configuration is null, because the converter receives the nullable
        // holiday mode directly.
        val holidayMode = MultiMaticConverter.convertHolidayMode(configuration?.holidaymode)
        // The controller configuration is written only when both a selected facility and its
        // serial number exist. ecoMode is passed as the raw nullable value.
        facility?.let { facility ->
            facility.serialNumber?.let { serialNumber ->
                BaseApplication.repository.facilityDao.updateSystemControllerConfiguration(
                    serialNumber = serialNumber,
                    quickMode = quickMode,
                    awayMode = holidayMode,
                    ecoMode = configuration?.eco_mode
                )
            }
        }
        // This runs even when no facility is selected or it has no serial number. A missing
        // configuration or a null eco_mode counts as false, so every module is then set to eco
        // mode off.
        BaseApplication.repository.facilityModuleDao.setAllEcoMode(configuration?.eco_mode == true)
    }

    /**
     * Each DHW entry from the API produces two modules, a DHW module and a circulation module, and
     * both share the entry's _id.
     */
    private suspend fun processMMDhw(zones: List<ApiMultiMaticDHW>?, syncStates: List<ApiSyncState>) {
        BaseApplication.repository.facilityModuleDao.apply {
            // Read once before both updates, so the circulation lookup sees the modules as they
            // were before the DHW list was written.
            val existingModules = getAllFacilityModules()
            val facility = BaseApplication.repository.getSelectedFacility()

            // hot water
            val hotWaterModules = zones?.map {
                // Passing an existing module of the same id and type, or null if none exists, lets
                // the converter build on the stored module.
                MultiMaticConverter.convertHotwater(facility, existingModules.firstOrNull { module -> module.id == it._id && module.type == FacilityModuleType.DHW }, it, syncStates)
            } ?: emptyList()
            // With a null zones list, this is called with an empty list for DHW, and likewise for
            // circulation below.
            updateAllFacilityModulesOfType(FacilityModuleType.DHW, hotWaterModules)

            // circulation
            val circulationModules = zones?.map {
                MultiMaticConverter.convertCirculation(facility, existingModules.firstOrNull { module -> module.id == it._id && module.type == FacilityModuleType.CIRCULATION }, it, syncStates)
            } ?: emptyList()
            updateAllFacilityModulesOfType(FacilityModuleType.CIRCULATION, circulationModules)
        }
    }

    /**
     * Unlike the DHW and zone steps, the ventilation converter gets no facility.
     */
    private suspend fun processMMVentilation(zones: List<ApiMultiMaticVentilation>?, syncStates: List<ApiSyncState>) {
        BaseApplication.repository.facilityModuleDao.apply {
            val existingModules = getAllFacilityModules()

            // ventilation
            val modules = zones?.map {
                // The lookup matches on _id and the VENTILATION type together, so a hot water
                // module with the same id is never picked.
                MultiMaticConverter.ventilationToFacilityModule(existingModules.firstOrNull { module -> module.id == it._id && module.type == FacilityModuleType.VENTILATION }, it, syncStates)
            } ?: emptyList()
            // A null ventilation list leads to an empty VENTILATION list.
            updateAllFacilityModulesOfType(FacilityModuleType.VENTILATION, modules)
        }
    }

    /**
     * Every zone yields a heating module. Only zones with a non-null cooling part also yield a
     * cooling module.
     */
    private suspend fun processMMZones(zones: List<ApiMultiMaticZone>?, syncStates: List<ApiSyncState>) {
        val zonesList = zones ?: emptyList()
        // Read once, so the cooling lookup below does not see the heating modules written in
        // between.
        val existingModules = BaseApplication.repository.facilityModuleDao.getAllFacilityModules()
        val facility = BaseApplication.repository.getSelectedFacility()

        // heating modules
        val heatingZones = zonesList.map {
            MultiMaticConverter.convertZone(
                facility,
                existingModules.firstOrNull { module -> module.id == it._id && module.type == FacilityModuleType.MULTIMATIC_HEATING_ZONE },
                it,
                FacilityModuleType.MULTIMATIC_HEATING_ZONE,
                syncStates
            )
        }
        // Heating is written before cooling, and the two types are updated independently.
        BaseApplication.repository.facilityModuleDao.updateAllFacilityModulesOfType(FacilityModuleType.MULTIMATIC_HEATING_ZONE, heatingZones)

        // cooling modules
        val coolingModules = zonesList.filter { it.cooling != null }.map {
            MultiMaticConverter.convertZone(
                facility,
                existingModules.firstOrNull { module -> module.id == it._id && module.type == FacilityModuleType.MULTIMATIC_COOLING_ZONE },
                it,
                FacilityModuleType.MULTIMATIC_COOLING_ZONE,
                syncStates
            )
        }
        BaseApplication.repository.facilityModuleDao.updateAllFacilityModulesOfType(FacilityModuleType.MULTIMATIC_COOLING_ZONE, coolingModules)
    }

    /**
     * The TLI response carries a single hot water object, so existing modules are found by the
     * fixed ids "Control_DHW" and "Control_Circulation" instead of an API id.
     */
    private suspend fun processTliDhw(dhw: ApiTliDhw?, syncStates: List<ApiSyncState>) {
        val existingModules = BaseApplication.repository.facilityModuleDao.getAllFacilityModules()
        val facility = BaseApplication.repository.getSelectedFacility()

        // dhw module
        val dhwModule = dhw?.let {
            listOf(SensoConverter.toDhwModule(
                facility,
                existingModules.firstOrNull { module -> module.id == "Control_DHW" && module.type == FacilityModuleType.DHW },
                it,
                syncStates))
        } ?: emptyList()
        BaseApplication.repository.facilityModuleDao.updateAllFacilityModulesOfType(FacilityModuleType.DHW, dhwModule)

        // circulation module
        val circulationModule = dhw?.let {
            // The circulation module is built from the same dhw object as the DHW module.
            listOf(SensoConverter.toCirculationModule(
                facility,
                existingModules.firstOrNull { module -> module.id == "Control_Circulation" && module.type == FacilityModuleType.CIRCULATION },
                it,
                syncStates))
        } ?: emptyList()
        BaseApplication.repository.facilityModuleDao.updateAllFacilityModulesOfType(FacilityModuleType.CIRCULATION, circulationModule)
    }

    /**
     * Single ventilation object, matched to the stored module with the fixed id
     * "Control_Ventilation". A null value yields an empty list.
     */
    private suspend fun processTliVentilation(ventilation: ApiTliVentilation?, syncStates: List<ApiSyncState>) {
        val existingModules = BaseApplication.repository.facilityModuleDao.getAllFacilityModules()

        // ventilation
        val modules = ventilation?.let {
            listOf(SensoConverter.ventilationToFacilityModule(existingModules.firstOrNull { module -> module.id == "Control_Ventilation" && module.type == FacilityModuleType.VENTILATION }, it, syncStates))
        } ?: emptyList()
        BaseApplication.repository.facilityModuleDao.updateAllFacilityModulesOfType(FacilityModuleType.VENTILATION, modules)
    }

    /**
     * Same heating and cooling split as processMMZones. The TLI converter gets no facility here.
     */
    private suspend fun processTliZones(zones: List<ApiTliZone>?, syncStates: List<ApiSyncState>) {
        val zonesList = zones ?: emptyList()
        // Read once before both updates.
        val existingModules = BaseApplication.repository.facilityModuleDao.getAllFacilityModules()

        // heating modules
        val heatingZones = zonesList.map {
            SensoConverter.toZoneModule(existingModules.firstOrNull { module -> module.id == it._id && module.type == FacilityModuleType.SENSO_HEATING_ZONE }, it, FacilityModuleType.SENSO_HEATING_ZONE, syncStates)
        }
        BaseApplication.repository.facilityModuleDao.updateAllFacilityModulesOfType(FacilityModuleType.SENSO_HEATING_ZONE, heatingZones)

        // cooling modules
        val coolingModules = zonesList.filter { it.cooling != null }.map {
            SensoConverter.toZoneModule(existingModules.firstOrNull { module -> module.id == it._id && module.type == FacilityModuleType.SENSO_COOLING_ZONE }, it, FacilityModuleType.SENSO_COOLING_ZONE, syncStates)
        }
        BaseApplication.repository.facilityModuleDao.updateAllFacilityModulesOfType(FacilityModuleType.SENSO_COOLING_ZONE, coolingModules)
    }

    /**
     * Wraps a caller's callback so that a local follow-up step can run before the caller hears of
     * success. successHandler runs even when handler is null.
     */
    internal fun createModuleWriteHandler(scope: CoroutineScope, facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>?, successHandler: (suspend (FacilityModule) -> Unit)? = null): RequestCallback<Unit, WriteSystemControlError> =
        object : RequestCallback<Unit, WriteSystemControlError>() {
            override fun onSuccess(result: Unit) {
                // Success work is moved onto the given scope because successHandler is a suspend
                // function. Its step finishes before handler.onSuccess is called.
                scope.launch {
                    successHandler?.invoke(facilityModule)
                    handler?.onSuccess(result)
                }
            }

            // Errors go straight to handler on the calling thread, and successHandler is skipped.
            override fun onError(error: WriteSystemControlError) {
                handler?.onError(error)
            }
        }

    override fun writePushNotificationSetting(value: Boolean) {
        // The launched coroutine passes its own scope on to the request.
        PollingBackgroundManager.scope.launch { writePushNotificationSettingCoroutine(value, this) }
    }

    override fun writeQuickVeto(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>) {
        // Passes the launched coroutine's own scope, so work started from the write callbacks can
        // launch there.
        PollingBackgroundManager.scope.launch { writeQuickVetoCoroutine(facilityModule, handler, this) }
    }

    override fun writeSetbackSetpoint(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>) {
        PollingBackgroundManager.scope.launch { writeSetbackSetpointCoroutine(facilityModule, handler, this) }
    }

    /**
     * Returns a new DAO query on every call.
     */
    override fun getSelectedFacilityLiveData(): LiveData<Facility?> {
        return facilityDao.getSelectedFacilityLive()
    }

    override fun writeSystemControllerTime(facility: Facility, handler: RequestCallback<Unit, WriteSystemControlError>?) {
        PollingBackgroundManager.scope.launch { writeSystemControllerTimeCoroutine(facility, handler) }
    }

    /**
     * Delegates to the DAO's module LiveData query.
     */
    override fun getSelectedModuleLiveData(): LiveData<FacilityModule?> {
        return facilityModuleDao.getFacilityModuleLiveData()
    }

    /**
     * The success callback is wrapped in a TimeProgramSuccessHandler bound to the module. A null
     * errorHandler becomes a no-op.
     */
    override fun writeTimeProgram(facilityModule: FacilityModule, successHandler: () -> Any, errorHandler: (() -> Any)?) {
        PollingBackgroundManager.scope.launch { writeTimeProgramRequest(facilityModule, TimeProgramSuccessHandler(facilityModule) { successHandler() }, { errorHandler?.invoke() }) }
    }

    /**
     * Returns whatever getAnyFacilityModule returns; this method applies no selection filter of
     * its own.
     */
    override suspend fun getSelectedModule(): FacilityModule? {
        return facilityModuleDao.getAnyFacilityModule()
    }

    /**
     * Reads the selected facility through the DAO. The TLI configuration handler and the process
     * steps reach it through BaseApplication.repository.
     */
    override suspend fun getSelectedFacility(): Facility? {
        return facilityDao.loadSelectedFacility()
    }

    override fun getShipNodes(successHandler: (List<EEBusShipNode>) -> Any, errorHandler: (() -> Any)?) {
        // The call object is built with both handlers and then invoked with the coroutine's scope.
        PollingBackgroundManager.scope.launch { GetShipNodesCall(successHandler, { errorHandler?.invoke() })(this) }
    }

    override fun writeUserData(newUser: User, oldPassword: String, newPassword: String, handler: RequestCallback<Unit, WriteSystemControlError>?) {
        PollingBackgroundManager.scope.launch { writeUserDataRequest(newUser, oldPassword, newPassword, handler) }
    }

    override fun inviteUserToFacility(email: String, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        PollingBackgroundManager.scope.launch { InviteUserToFacilityCall(email, successHandler, { errorHandler?.invoke() })(this) }
    }

    override fun postponeMigration(successHandler: (() -> Any?)?, errorHandler: (() -> Any?)?) {
        // Both handlers are optional, and each is wrapped so that a null one does nothing.
        PollingBackgroundManager.scope.launch { PostponeMigrationCall({ successHandler?.invoke() }, { errorHandler?.invoke() })(this) }
    }

    override fun requestAllRooms(successHandler: (() -> Any)?, errorHandler: (() -> Any)?) {
        // Passes the nullable handlers on unwrapped, unlike most other methods here.
        PollingBackgroundManager.scope.launch { RequestAllRoomsCall(successHandler, errorHandler)(this) }
    }

    override fun requestAvailableFacilities() {
        PollingBackgroundManager.scope.launch { requestAvailableFacilitiesCoroutine() }
    }

    override fun requestAvailableHistoricalReports() {
        PollingBackgroundManager.scope.launch { requestAvailableHistoricalReportsCoroutine() }
    }

    override fun requestAvailableHvacMessages() {
        PollingBackgroundManager.scope.launch { requestAvailableHvacMessagesCoroutine() }
    }

    override fun requestAvailableLiveDataPoints() {
        // Hands over requestHvacLiveDataItems as a function reference for the request to call.
        PollingBackgroundManager.scope.launch { requestAvailableLiveDataPoints(::requestHvacLiveDataItems) }
    }

    override fun requestHvacMessageUpdate() {
        PollingBackgroundManager.scope.launch { requestHvacMessageUpdateCoroutine() }
    }

    override fun requestInstallerInfo(successHandler: ((InstallerInformation) -> Any)?, errorHandler: (() -> Any)?) {
        // requestInstallerInfoCoroutine takes the error handler before the success handler.
        PollingBackgroundManager.scope.launch { requestInstallerInfoCoroutine(errorHandler, successHandler) }
    }

    /**
     * Not part of the Repository overrides; both handlers are required.
     */
    fun addFacilityToAccount(facility: Facility, successHandler: () -> Any, errorHandler: () -> Any) {
        PollingBackgroundManager.scope.launch { addFacilityToAccountOperation(facility, successHandler, errorHandler) }
    }

    /**
     * Both handlers are optional and passed on as they are.
     */
    override fun requestMigrationState(successHandler: ((MigrationStatus) -> Any)?, errorHandler: (() -> Any)?) {
        // requestMigrationStateCoroutine takes the error handler first as well.
        PollingBackgroundManager.scope.launch { requestMigrationStateCoroutine(errorHandler, successHandler) }
    }

    /**
     * The HttpError is dropped, and the wrapped handler is called without arguments. A null
     * errorHandler gives a handler that does nothing.
     */
    fun createDefaultHttpErrorHandler(errorHandler: (() -> Any?)? = null): (HttpError?) -> Unit = {
        errorHandler?.invoke()
    }

    override fun requestRepeaters(successHandler: ((List<HmipDevice>) -> Any)?, errorHandler: (() -> Any)?) {
        // The same inner success handler instance is given to the inner error handler as well.
        PollingBackgroundManager.scope.launch { RequestRepeatersInnerSuccessHandler(successHandler).let { requestRepeatersCoroutine(it, RequestRepeatersInnerErrorHandler(errorHandler, it)) } }
    }

    override fun requestUpdateOfAvailableCountries(availableCountriesUpdateHandler: (List<String>) -> Unit, errorHandler: ((HttpError) -> Any)?) {
        // Unlike most wrappers here, the error handler receives the HttpError.
        PollingBackgroundManager.scope.launch { requestUpdateOfAvailableCountriesCoroutine(availableCountriesUpdateHandler, { errorHandler?.invoke(it) }) }
    }

    fun getFacilityConsentList(successHandler: (List<FacilityConsent>) -> Any, errorHandler: (() -> Any)?) {
        PollingBackgroundManager.scope.launch { getFacilityConsentListRequest(successHandler, { errorHandler?.invoke() }) }
    }

    /**
     * The handler receives a User on success and HTTP_EXCEPTION when the coroutine throws.
     */
    override fun requestUpdateOfUserData(handler: RequestCallback<User, WriteSystemControlError>?) {
        // This uses a new IO scope instead of PollingBackgroundManager.scope, so cancelling the
        // polling scope does not stop this request. A failed fetch throws, and is reported as an
        // error.
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> handler?.onError(WriteSystemControlError.HTTP_EXCEPTION) }) { requestUpdateOfUserDataCoroutine(handler) }
    }

    /**
     * Returns the same lambda instance every time. The complete handlers and the sync handler go
     * through this getter.
     */
    fun getSystemControlStatusHandler(): suspend (ApiSystemcontrolStatus) -> Unit {
        return systemControlStatusHandler
    }

    override fun cancelQuickMode(quickModeValue: QuickModeValue, facilityModules: List<FacilityModuleReference>?, handler: RequestCallback<Unit, WriteSystemControlError>) {
        // Passes the coroutine's scope along with the handler, the module references and the quick
        // mode to cancel.
        PollingBackgroundManager.scope.launch { cancelQuickModeRequests(this, handler, facilityModules, quickModeValue) }
    }

    override fun saveEebusStrategies(strategies: ApiEMStrategyWithOffsets?, vrStrategies: ApiEMStrategyWithOffsets?, successHandler: () -> Unit, errorHandler: () -> Unit) {
        // The request takes vrStrategies before strategies, the reverse of this method's parameter
        // order.
        PollingBackgroundManager.scope.launch { saveEebusStrategiesRequest(successHandler, errorHandler, vrStrategies, strategies) }
    }

    /**
     * Returns the two-argument status handler for callers that deliver sync states.
     */
    fun getSystemControlStatusSyncHandler(): suspend (ApiSystemcontrolStatus, List<ApiSyncState>) -> Unit {
        return systemControlStatusSyncHandler
    }

    override fun deleteFacility(successHandler: () -> Any, errorHandler: (() -> Any)?) {
        // The success handler is wrapped in DeleteFacilityInnerSuccessHandler. A null error
        // handler becomes a lambda that returns Unit.
        PollingBackgroundManager.scope.launch { deleteFacilityRequest(DeleteFacilityInnerSuccessHandler(successHandler), { errorHandler?.invoke() ?: Unit }) }
    }

    override fun selectFacility(serialNumber: String, handler: ((Boolean) -> Any)?) {
        // Runs on a new IO scope with no exception handler, so the polling scope does not govern
        // it. The handler receives a Boolean result.
        CoroutineScope(Dispatchers.IO).launch { selectFacilityCoroutine(serialNumber) { handler?.invoke(it) ?: Unit } }
    }

    /**
     * Returns the stored TLI configuration handler. tliCompleteHandler calls it with the response
     * configuration.
     */
    fun getTliConfigurationHandler(): suspend (ApiTliConfiguration?) -> Unit {
        return tliConfigurationHandler
    }

    override fun deleteHmipDevice(facilityModule: FacilityModule, hmipDevice: HmipDevice, handler: RequestCallback<Unit, WriteSystemControlError>) {
        // Passes both the module and the device, so the request knows which module the device is
        // removed from.
        PollingBackgroundManager.scope.launch { deleteHmipDeviceRequest(facilityModule, hmipDevice, handler) }
    }

    override fun deleteModule(facilityModule: FacilityModule, deleteModuleHandler: RequestCallback<Unit, WriteSystemControlError>) {
        // Hands the module and its callback to deleteModuleRequest in the background.
        PollingBackgroundManager.scope.launch { deleteModuleRequest(facilityModule, deleteModuleHandler) }
    }

    override fun selectFacilityModule(type: FacilityModuleType, id: String) {
        // Selection is done in the background, so a caller sees the result only through the
        // LiveData getters.
        PollingBackgroundManager.scope.launch { selectFacilityModuleCoroutine(type, id) }
    }

    override fun sendFeedback(feedback: Feedback, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        // sendFeedbackRequest takes the error handler before the success handler too.
        PollingBackgroundManager.scope.launch { sendFeedbackRequest(feedback, { errorHandler?.invoke() }, successHandler) }
    }

    override fun deleteUserFromFacility(id: String, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        // A null error handler becomes a no-op.
        PollingBackgroundManager.scope.launch { deleteUserFromFacilityRequest(id, successHandler, { errorHandler?.invoke() }) }
    }

    override fun setEebusEnabledStatus(enabled: Boolean, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        // A null error handler becomes a no-op.
        PollingBackgroundManager.scope.launch { setEebusEnabledStatusRequest(enabled, successHandler, { errorHandler?.invoke() }) }
    }

    override fun getAdditionalUsers(successHandler: (List<AdditionalUser>) -> Unit, errorHandler: (() -> Unit)?) {
        // The success handler receives the list of additional users.
        PollingBackgroundManager.scope.launch { getAdditionalUsersRequest(successHandler, { errorHandler?.invoke() }) }
    }

    override fun setHmipDeviceName(module: FacilityModule?, hmipDevice: HmipDevice, successHandler: () -> Any, errorHandler: (() -> Any)?) {
        // A device without a module, or listed under the repeater group, is a repeater, which is renamed on its own.
        PollingBackgroundManager.scope.launch {
            // In both branches the error handler gets no HttpError details, because
            // createDefaultHttpErrorHandler drops them.
            if (module != null && module.id != RbrSettingsFragment.ZZZ_REPEATER_HACK_ID) HttpRestApiService.setHmipDeviceName(module, hmipDevice, successHandler, createDefaultHttpErrorHandler(errorHandler))
            else HttpRestApiService.setRepeaterName(hmipDevice, successHandler, createDefaultHttpErrorHandler(errorHandler))
        }
    }

    override fun getModulesLiveData(): LiveData<List<FacilityModule>> {
        // Returns a new DAO query on every call.
        return facilityModuleDao.getFacilityModulesLiveData()
    }

    override fun setIsCirculationAvailable(facility: Facility) {
        // The facility row is stored locally before the server call is made.
        PollingBackgroundManager.scope.launch { facilityDao.update(facility); HttpRestApiService.writeIsCirculationAvailable(facility) }
    }

    override fun setIsDhwAvailable(facility: Facility) {
        // Same order as setIsCirculationAvailable: local update first, then the server write.
        PollingBackgroundManager.scope.launch { facilityDao.update(facility); HttpRestApiService.writeIsDhwAvailable(facility) }
    }

    override fun setModuleChildLock(facilityModule: FacilityModule, childLockHandler: RequestCallback<Unit, WriteSystemControlError>) {
        // Calls HttpRestApiService directly, with no request function in between.
        PollingBackgroundManager.scope.launch { HttpRestApiService.setModuleChildLock(facilityModule, childLockHandler) }
    }

    override fun getEebusSettingsInfo(successHandler: (ApiEMStrategiesResponse?) -> Unit, errorHandler: () -> Unit) {
        // The success handler may receive null.
        PollingBackgroundManager.scope.launch { getEebusSettingsInfoRequest(successHandler, errorHandler) }
    }

    override fun setModuleName(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>?) {
        // The handler is optional and passed on as it is.
        PollingBackgroundManager.scope.launch { HttpRestApiService.writeModuleName(facilityModule, handler) }
    }

    fun requestAddDeviceToExistingRoom(device: HmipDevice, module: FacilityModule, successHandler: () -> Any) {
        // Only a success callback exists; no error path is offered to the caller.
        PollingBackgroundManager.scope.launch { RequestAddDeviceToExistingRoomCall(device, module, successHandler)(this) }
    }

    override fun setQuickMode(quickMode: QuickMode, facilityModules: List<FacilityModuleReference>?, handler: RequestCallback<Unit, WriteSystemControlError>) {
        // Passes the handler, the optional module references and the quick mode to
        // setQuickModeWrites.
        PollingBackgroundManager.scope.launch { setQuickModeWrites(handler, facilityModules, quickMode) }
    }

    /**
     * Suspend function: it runs in the caller's coroutine instead of launching on the polling
     * scope. Both handlers default to null.
     */
    suspend fun requestAuthenticatedGatewayStatus(successHandler: (() -> Any)? = null, errorHandler: ((HttpError) -> Any)? = null) {
        val innerSuccessHandler = DefaultRepositoryRequestAuthenticatedGatewayStatusInnerSuccessHandler { successHandler?.invoke() }
        HttpRestApiService.getAuthenticatedGatewayStatus(innerSuccessHandler, { errorHandler?.invoke(it) })
    }

    override fun setShowCurrentTemperature(facilityModule: FacilityModule) {
        PollingBackgroundManager.scope.launch { setShowCurrentTemperatureUpdate(facilityModule) }
    }

    /**
     * Returns the instance built at initialisation.
     */
    override fun getFacilitiesLiveData(): LiveData<List<Facility>> = facilitiesLiveData

    override fun triggerMigration(successHandler: (() -> Any)?, errorHandler: (() -> Any)?) {
        // Null handlers are replaced by lambdas that return Unit.
        PollingBackgroundManager.scope.launch { triggerMigrationRequest({ successHandler?.invoke() ?: Unit }, { errorHandler?.invoke() ?: Unit }) }
    }

    fun requestCreateRoom(device: HmipDevice, module: FacilityModule, successHandler: () -> Any) {
        // Only a success callback exists, with no error path for the caller.
        PollingBackgroundManager.scope.launch { createRoomRequest(device, module, successHandler) }
    }

    /**
     * The success path stores the details through facilityDetailsSuccess. A null result from it is
     * turned into Unit to fit the return type Any.
     */
    suspend fun requestFacilityDetails(successHandler: (() -> Any)? = null, errorHandler: ((HttpError) -> Any)? = null) {
        val innerSuccessHandler: suspend (ApiFacilityDetailsResponse, List<ApiSyncState>) -> Any = { response, syncStates -> facilityDetailsSuccess(response, syncStates, successHandler) ?: Unit }
        HttpRestApiService.requestFacilityDetails(innerSuccessHandler, { errorHandler?.invoke(it) ?: Unit })
    }

    /**
     * Looks up a module by type and id. The result is null if no module matches.
     */
    override suspend fun findFacilityModule(type: FacilityModuleType, id: String): FacilityModule? {
        return facilityModuleDao.getFacilityModule(type, id)
    }

    override fun trustEebusDevice(node: EEBusShipNode, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        // A null error handler becomes a no-op.
        PollingBackgroundManager.scope.launch { trustEebusDeviceRequest(node, successHandler, { errorHandler?.invoke() }) }
    }

    override fun untrustEebusDevice(node: EEBusShipNode, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        // A null error handler becomes a no-op.
        PollingBackgroundManager.scope.launch { untrustEebusDeviceRequest(node, successHandler, { errorHandler?.invoke() }) }
    }

    suspend fun requestFacilityStorage(successHandler: ((Facility) -> Any)? = null, errorHandler: ((HttpError) -> Any)? = null) {
        // The inner handler's error lambda replaces a null error with a new HttpError(). Its
        // success lambda does nothing for a null facility.
        val innerSuccessHandler = DefaultRepositoryRequestFacilityStorageInnerSuccessHandler({ errorHandler?.invoke(it ?: HttpError()) }, { facility: Facility? -> facility?.let { successHandler?.invoke(it) } })
        HttpRestApiService.requestFacilityStorage(innerSuccessHandler, { errorHandler?.invoke(it) ?: Unit })
    }

    override fun updateIcon(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>?) {
        // The handler is optional and passed on as it is.
        PollingBackgroundManager.scope.launch { updateIconWrite(facilityModule, handler) }
    }

    /**
     * Reports the login state from HttpRestApiService.
     */
    fun isConnectionEnabled(): Boolean {
        return HttpRestApiService.isLoggedIn()
    }

    /**
     * The success handler receives the installation status together with an Int.
     */
    fun requestHmipInstallationStatus(successHandler: (HmipInstallationStatus, Int) -> Any, errorHandler: () -> Any) {
        PollingBackgroundManager.scope.launch { requestHmipInstallationStatusCoroutine(successHandler, errorHandler) }
    }

    override fun getNewMigrationToken(successHandler: (MigrationTokenWrapper?) -> Any, errorHandler: (() -> Any)?) {
        // The success handler may receive a null token wrapper.
        PollingBackgroundManager.scope.launch { getNewMigrationTokenRequest(successHandler, { errorHandler?.invoke() }) }
    }

    override fun writeDaySetpoint(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>) {
        // Hands the module and the handler to the day setpoint write.
        PollingBackgroundManager.scope.launch { writeDaySetpointCoroutine(facilityModule, handler) }
    }

    fun requestInstallRepeater(device: HmipDevice, successHandler: () -> Unit) {
        // Only a success callback exists.
        PollingBackgroundManager.scope.launch { requestInstallRepeaterCoroutine(device, successHandler) }
    }

    override fun getOwnShipNodeInfo(successHandler: (EEBusShipNode?) -> Unit, errorHandler: (() -> Unit)?) {
        // Calling .invoke(this) is the same as the operator call form used elsewhere.
        PollingBackgroundManager.scope.launch { GetOwnShipNodeInfoCall(successHandler, { errorHandler?.invoke() }).invoke(this) }
    }

    override fun writeFacilityDetails(facility: Facility, handler: RequestCallback<Unit, WriteSystemControlError>?) {
        // FacilityDetailsWriteHandler is built with the facility and the caller's optional
        // handler.
        PollingBackgroundManager.scope.launch { writeFacilityDetailsCoroutine(facility, FacilityDetailsWriteHandler(facility, handler)) }
    }

    fun requestSystemControlUpdate() {
        // Starts a system control refresh in the background.
        PollingBackgroundManager.scope.launch { requestSystemControlUpdateCoroutine() }
    }

    override fun writeInstallerInfo(facility: Facility, installerInfo: InstallerInformation, handler: RequestCallback<Unit, WriteSystemControlError>?) {
        // Only installerInfo and the wrapped handler are passed on to the write.
        PollingBackgroundManager.scope.launch { writeInstallerInfoCoroutine(installerInfo, InstallerInfoWriteHandler(installerInfo, handler)) }
    }

    fun sendPushToken(token: String) {
        // Sends the token in the background; the caller gets no result.
        PollingBackgroundManager.scope.launch { HttpRestApiService.sendPushToken(token) }
    }

    override fun writeManualSetpoint(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>) {
        // Hands the module and the handler to the manual setpoint write.
        PollingBackgroundManager.scope.launch { writeManualSetpointCoroutine(facilityModule, handler) }
    }

    fun storeTpaData(tpaData: TimeProgramAssistantData, successHandler: () -> Any, errorHandler: (() -> Any)?) {
        // A null error handler becomes a lambda that returns Unit.
        PollingBackgroundManager.scope.launch { storeTpaDataRequest(tpaData, successHandler, { errorHandler?.invoke() ?: Unit }) }
    }

    override fun writeOperationMode(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>) {
        // Hands the module and the handler to the operation mode write.
        PollingBackgroundManager.scope.launch { writeOperationModeCoroutine(facilityModule, handler) }
    }
}
