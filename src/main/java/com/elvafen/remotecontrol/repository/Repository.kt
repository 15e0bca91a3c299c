/*
 * Base class for the app's data access: subclasses implement the abstract operations, and the base
 * class supplies the database DAOs, the LiveData streams built from them and a few helpers that
 * read or write those DAOs directly. Abstract operations report back through plain success and
 * error lambdas or through a RequestCallback whose failure type is WriteSystemControlError, while
 * stored state reaches the UI through LiveData. The suspend helpers run on the caller's coroutine.
 * The time-program template writes and deletes launch on GlobalScope and return before the DAO
 * call has finished. The quick-mode extension decides whether a quick mode fits a module type, and
 * isFacilityVerified only checks the serial number that HttpRestApiService returns.
 */
package com.elvafen.remotecontrol.repository

import androidx.lifecycle.LiveData

import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.model.account.AdditionalUser
import com.elvafen.android.mobildialog3.model.help.feedback.Feedback
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.remotecontrol.api.model.ApiEMStrategiesResponse
import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffsets
import com.elvafen.remotecontrol.api.model.MigrationTokenWrapper
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.enums.SimpleFacilityModuleType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.InstallerInformation
import com.elvafen.remotecontrol.model.app.PermanentFacilityModuleData
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.TimeProgramTemplate
import com.elvafen.remotecontrol.model.app.User

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.api.services.RequestCallback

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class Repository {

    /**
     * Each DAO field calls AppDatabase.getInstance() when a subclass instance is constructed, so
     * the database must be obtainable before any repository is created.
     */
    val appConfigDao = AppDatabase.getInstance().getAppConfigDao()
    val facilityDao = AppDatabase.getInstance().getFacilityDao()
    val facilityModuleDao = AppDatabase.getInstance().getFacilityModuleDao()
    val installerInformationDao = AppDatabase.getInstance().getInstallerDao()
    val repeaterDao = AppDatabase.getInstance().getRepeaterDao()
    /**
     * Private, so subclasses and callers reach templates only through writeTimeProgramTemplates,
     * getTimeProgramTemplates and deleteTimeProgramTemplates below.
     */
    private val timeProgramTemplateDao = AppDatabase.getInstance().getTimeProgramTemplateDao()
    val userDao = AppDatabase.getInstance().getUserDao()
    val reportItemDao = AppDatabase.getInstance().getReportItemDao()
    val hvacMessageDao = AppDatabase.getInstance().getHvacMessageDao()
    val permanentFacilityModuleDataDao = AppDatabase.getInstance().getPermanentFacilityModuleDataDao()

    /**
     * Read once from userDao during construction; this field keeps whatever object
     * userDao.currentUser held at that moment.
     */
    val currentUser = userDao.currentUser

    /**
     * LiveData straight from repeaterDao, so observers see every change that anything stores
     * through repeaterDao.
     */
    val devices = repeaterDao.getHmipDevicesLiveData()

    val reportItems = reportItemDao.getReportItemsLiveData()

    /**
     * Operations use two callback styles. Some take plain lambdas, often nullable with null
     * defaults so callers may leave them out. Others take a RequestCallback typed with
     * WriteSystemControlError for failures.
     */
    abstract fun requestRepeaters(onSuccess: ((repeaters: List<HmipDevice>) -> Any)? = null, onError: (() -> Any)? = null)

    abstract fun writeTimeProgram(module: FacilityModule, onSuccess: () -> Any, onError: (() -> Any)? = null)

    abstract fun requestAllRooms(onSuccess: (() -> Any)? = null, onError: (() -> Any)? = null)

    /**
     * The selected facility and the selected module each come in two forms: a LiveData getter to
     * observe and a suspend getter for a single read. Both may yield null.
     */
    abstract fun getSelectedFacilityLiveData(): LiveData<Facility?>

    abstract fun writePushNotificationSetting(value: Boolean)

    abstract fun writeDaySetpoint(facilityModule: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>)

    abstract fun writeSetbackSetpoint(facilityModule: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>)

    abstract fun writeSystemControllerTime(facility: Facility, callback: RequestCallback<Unit, WriteSystemControlError>?)

    abstract fun getSelectedModuleLiveData(): LiveData<FacilityModule?>

    abstract suspend fun getSelectedModule(): FacilityModule?

    abstract suspend fun getSelectedFacility(): Facility?

    abstract fun getShipNodes(onSuccess: (List<EEBusShipNode>) -> Any, onError: (() -> Any)?)

    abstract fun writeUserData(user: User, oldPassword: String, newPassword: String, callback: RequestCallback<Unit, WriteSystemControlError>?)

    abstract fun inviteUserToFacility(email: String, onSuccess: () -> Unit, onError: (() -> Unit)?)

    abstract fun postponeMigration(onSuccess: (() -> Any?)?, onError: (() -> Any?)?)

    abstract fun requestAvailableFacilities()

    abstract fun requestAvailableHistoricalReports()

    abstract fun requestAvailableHvacMessages()

    abstract fun requestAvailableLiveDataPoints()

    abstract fun requestHvacMessageUpdate()

    abstract fun requestInstallerInfo(onSuccess: ((InstallerInformation) -> Any)?, onError: (() -> Any)?)

    abstract fun requestMigrationState(onSuccess: ((migrationStatus: MigrationStatus) -> Any)? = null, onError: (() -> Any)? = null)

    abstract fun requestUpdateOfAvailableCountries(onSuccess: (countries: List<String>) -> Unit, onError: ((HttpError) -> Any)?)

    abstract fun requestUpdateOfUserData(callback: RequestCallback<User, WriteSystemControlError>?)

    abstract fun cancelQuickMode(quickModeValue: QuickModeValue, facilityModuleReferences: List<FacilityModuleReference>?, callback: RequestCallback<Unit, WriteSystemControlError>)

    abstract fun saveEebusStrategies(strategy: ApiEMStrategyWithOffsets?, vrStrategy: ApiEMStrategyWithOffsets?, onSuccess: () -> Unit, onError: () -> Unit)

    abstract fun deleteFacility(onSuccess: () -> Any, onError: (() -> Any)?)

    abstract fun deleteHmipDevice(facilityModule: FacilityModule, hmipDevice: HmipDevice, callback: RequestCallback<Unit, WriteSystemControlError>)

    abstract fun deleteModule(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>)

    /**
     * Selection works by module type plus id; findFacilityModule below takes the same pair and
     * returns null when the suspend lookup finds nothing.
     */
    abstract fun selectFacilityModule(facilityModuleType: FacilityModuleType, id: String)

    abstract fun sendFeedback(feedback: Feedback, onSuccess: () -> Unit, onError: (() -> Unit)?)

    abstract fun deleteUserFromFacility(id: String, onSuccess: () -> Unit, onError: (() -> Unit)?)

    abstract fun setEebusEnabledStatus(enabled: Boolean, onSuccess: () -> Unit, onError: (() -> Unit)?)

    abstract fun getAdditionalUsers(onSuccess: (users: List<AdditionalUser>) -> Unit, onError: (() -> Unit)?)

    /**
     * The facility is chosen by serial number. The optional callback receives a Boolean and may be
     * omitted.
     */
    abstract fun selectFacility(serialNumber: String, facilityApplyCallback: ((Boolean) -> Any)? = null)

    abstract fun setHmipDeviceName(module: FacilityModule?, device: HmipDevice, onSuccess: () -> Any, onError: (() -> Any)?)

    abstract fun getModulesLiveData(): LiveData<List<FacilityModule>>

    abstract fun setIsCirculationAvailable(facility: Facility)

    abstract fun setIsDhwAvailable(facility: Facility)

    abstract fun setModuleChildLock(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>)

    abstract fun getEebusSettingsInfo(onSuccess: (emStrategiesResponse: ApiEMStrategiesResponse?) -> Unit, onError: () -> Unit)

    abstract fun setModuleName(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>?)

    abstract fun setQuickMode(quickMode: QuickMode, facilityModuleReferences: List<FacilityModuleReference>?, callback: RequestCallback<Unit, WriteSystemControlError>)

    abstract fun setShowCurrentTemperature(module: FacilityModule)

    abstract fun triggerMigration(onSuccess: (() -> Any)? = null, onError: (() -> Any)? = null)

    abstract fun getFacilitiesLiveData(): LiveData<List<Facility>>

    abstract suspend fun findFacilityModule(facilityModuleType: FacilityModuleType, id: String): FacilityModule?

    abstract fun trustEebusDevice(eeBusShipNode: EEBusShipNode, onSuccess: () -> Unit, onError: (() -> Unit)?)

    abstract fun untrustEebusDevice(eeBusShipNode: EEBusShipNode, onSuccess: () -> Unit, onError: (() -> Unit)?)

    abstract fun updateIcon(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>?)

    abstract fun getNewMigrationToken(onSuccess: (token: MigrationTokenWrapper?) -> Any, onError: (() -> Any)?)

    abstract fun getOwnShipNodeInfo(onSuccess: (EEBusShipNode?) -> Unit, onError: (() -> Unit)?)

    abstract fun writeFacilityDetails(facility: Facility, callback: RequestCallback<Unit, WriteSystemControlError>?)

    abstract fun writeInstallerInfo(facility: Facility, installerInformation: InstallerInformation, callback: RequestCallback<Unit, WriteSystemControlError>?)

    abstract fun writeManualSetpoint(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>)

    abstract fun writeOperationMode(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>)

    abstract fun writeQuickVeto(module: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>)

    fun writeTimeProgramTemplates(facilitySerial: String, name: String, listTimeProgramTemplates: List<TimeProgramTemplate>) {
        // Fire-and-forget: the method returns at once, and nothing reports storage errors to the
        // caller. Observers of getTimeProgramTemplates for the same serial see the stored list
        // once the launch completes.
        GlobalScope.launch {
            timeProgramTemplateDao.storeTimeProgramTemplatesBySerialAndName(facilitySerial, name, listTimeProgramTemplates)
        }
    }

    /**
     * Returns the DAO's LiveData for the serial, without copying it or launching any work.
     */
    fun getTimeProgramTemplates(serial: String): LiveData<List<TimeProgramTemplate>> = timeProgramTemplateDao.getTimeProgramTemplates(serial)

    suspend fun writePermanentFacilityModuleData(ownerSerialNumber: String, facilityModuleType: FacilityModuleType, timerType: String, sortationIndex: Int) {
        // A suspend call on the caller's coroutine, so the sortation index has been handed to the
        // DAO by the time this returns.
        permanentFacilityModuleDataDao.setSortationIndex(ownerSerialNumber, facilityModuleType, timerType, sortationIndex)
    }

    // Whether this quick mode may be applied to a module of the given type.
    internal fun QuickModeValue.isQuickModeValueAllowed(systemcontrollerType: SystemcontrollerType?, facilityModuleType: FacilityModuleType?): Boolean {
        // The when is used as an expression with no else branch, so it must cover every
        // QuickModeValue. Adding a value to the enum stops this from compiling until a branch is
        // added.
        return when (this) {

            // A null module type also passes, because null != HOUSE. For example, QUICK_VETO with
            // facilityModuleType = null returns true.
            QuickModeValue.QUICK_VETO -> facilityModuleType?.simpleType != SimpleFacilityModuleType.HOUSE

            // These four modes need a known module type whose simpleType is ZONE. A null type
            // falls through the elvis to false.
            QuickModeValue.PARTY,
            QuickModeValue.ONE_DAY_AWAY,
            QuickModeValue.ONE_DAY_AT_HOME,
            QuickModeValue.COOLING_FOR_X_DAYS -> facilityModuleType?.let {
                it.simpleType == SimpleFacilityModuleType.ZONE
            } ?: false

            // Only CIRCULATION and ROOM are excluded, so a null module type returns true here,
            // unlike in the zone-only branches.
            QuickModeValue.AWAY -> {
                facilityModuleType != FacilityModuleType.CIRCULATION && facilityModuleType != FacilityModuleType.ROOM
            }

            // Allowed for the VENTILATION type itself or for any type whose simpleType is ZONE. A
            // null type yields false.
            QuickModeValue.VENTILATION_BOOST -> {
                facilityModuleType?.let {
                    it == FacilityModuleType.VENTILATION || it.simpleType == SimpleFacilityModuleType.ZONE
                } ?: false
            }

            // Only the DHW module type qualifies. Every other type, and null, gives false.
            QuickModeValue.HOTWATER_BOOST -> {
                facilityModuleType?.let {
                    it == FacilityModuleType.DHW
                } ?: false
            }

            // Allowed for every module type, including null.
            QuickModeValue.SYSTEM_OFF -> true
        }
    }

    fun deleteTimeProgramTemplates(facilitySerial: String, name: String) {
        // Like the template write above, this runs on GlobalScope and returns before the deletion
        // has happened. LiveData observers of that serial pick up the change afterwards.
        GlobalScope.launch {
            timeProgramTemplateDao.deleteTimeProgramTemplates(facilitySerial, name)
        }
    }

    /**
     * One-shot snapshot reads follow. Each one suspends on its DAO call and returns the current
     * rows rather than LiveData.
     */
    suspend fun getFacilityModules(): List<FacilityModule> {
        return facilityModuleDao.getAllFacilityModules()
    }

    suspend fun getFacilities(): List<Facility> {
        return facilityDao.loadFacilities()
    }

    suspend fun getRepeaters(): List<HmipDevice> {
        return repeaterDao.getAllHmipDevices()
    }

    suspend fun getInstallerInformation(serialNumber: String): InstallerInformation? {
        // Reads through DemoRepository.installerInformationDao rather than this instance's
        // installerInformationDao field. The nullable result is passed on unchanged.
        return DemoRepository.installerInformationDao.getInstallerInformation(serialNumber)
    }

    suspend fun getPermanentFacilityModuleData(ownerSerialNumber: String): List<PermanentFacilityModuleData> {
        // Returns the rows stored for ownerSerialNumber, including the sortation indexes written
        // by writePermanentFacilityModuleData.
        return permanentFacilityModuleDataDao.getPermanentDataList(ownerSerialNumber)
    }

    /**
     * Whether the backend services are already addressed to a facility; while not, the migration
     * assistant selects the facility by its serial number before it asks for a migration token.
     */
    fun isFacilityVerified(): Boolean = !HttpRestApiService.getSerialNumber().isNullOrBlank()

}
