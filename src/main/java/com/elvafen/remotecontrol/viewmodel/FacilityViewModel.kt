/*
 * Exposes the repository's facility, module, device and message streams to the UI and forwards
 * user actions to BaseApplication.repository. The six LiveData fields are taken from the
 * repository once, at construction, so observers see whatever the repository publishes there. Most
 * methods are one-line pass-throughs: suspend ones must be called from a coroutine, while writes
 * report through a RequestCallback or success and error lambdas. The module-selection helpers and
 * the availability toggles do their own work instead, on a new IO coroutine that is not tied to
 * this ViewModel's lifecycle.
 */
package com.elvafen.remotecontrol.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.model.help.feedback.Feedback
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.HvacMessage
import com.elvafen.remotecontrol.model.app.InstallerInformation
import com.elvafen.remotecontrol.model.app.TimeProgramTemplate
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlin.comparisons.compareBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FacilityViewModel : ViewModel() {

    /**
     * Log tag for this instance, used by the messages in init, cancelQuickMode and onCleared.
     */
    private val tag = LogTags.getTag(this)

    /**
     * Each of these is assigned once in init from the repository; the ViewModel never posts values
     * to them itself.
     */
    val facilities: LiveData<List<Facility>>
    val facility: LiveData<Facility?>
    val modules: LiveData<List<FacilityModule>>
    val selectedModule: LiveData<FacilityModule?>
    val hmipDevices: LiveData<List<HmipDevice>>
    val hvacMessages: LiveData<List<HvacMessage>>

    /**
     * Runs once per instance; each val above has no initializer, so it must get its value here.
     */
    init {
        Logger.info(tag, "initializing")
        val app = BaseApplication.repository
        facilities = app.getFacilitiesLiveData()
        facility = app.getSelectedFacilityLiveData()
        modules = app.getModulesLiveData()
        selectedModule = app.getSelectedModuleLiveData()
        hmipDevices = app.devices
        // Unlike the others, this stream comes from the repository's hvacMessageDao rather than a
        // repository getter.
        hvacMessages = app.hvacMessageDao.getHvacMessages()
    }

    // region backend-functions

    fun refreshAll() {
        // Starts the facilities request and then the rooms request and returns nothing; any
        // outcome is left to the repository.
        val app = BaseApplication.repository
        app.requestAvailableFacilities()
        app.requestAllRooms()
    }

    /**
     * Each refresh or fetch below asks the repository for a new instance on every call instead of
     * caching it in this ViewModel.
     */
    fun refreshHvacMessages() = BaseApplication.repository.requestHvacMessageUpdate()

    fun refreshHistoricalReports() = BaseApplication.repository.requestAvailableHistoricalReports()

    fun refreshLiveDataPoints() = BaseApplication.repository.requestAvailableLiveDataPoints()

    /**
     * The suspending pass-throughs from here to fetchPermanentModuleData must run inside a
     * coroutine and return whatever the repository call returns.
     */
    suspend fun fetchAllModules() = BaseApplication.repository.getFacilityModules()

    suspend fun fetchModule(type: FacilityModuleType, id: String) = BaseApplication.repository.findFacilityModule(type, id)

    suspend fun fetchSelectedModule() = BaseApplication.repository.getSelectedModule()

    suspend fun fetchPermanentModuleData(facilitySerial: String) = BaseApplication.repository.getPermanentFacilityModuleData(facilitySerial)

    /**
     * error defaults to null, so a caller may pass only the success handler.
     */
    fun writeTimeProgram(facilityModule: FacilityModule, successHandler: () -> Any, error: (() -> Any)? = null) = BaseApplication.repository.writeTimeProgram(facilityModule, successHandler, error)

    fun renameModule(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>?) = BaseApplication.repository.setModuleName(facilityModule, handler)

    /**
     * The updateModule* methods map to differently named repository writes: writeDaySetpoint here,
     * then updateIcon, writeOperationMode, writeManualSetpoint, writeSetbackSetpoint and
     * writeQuickVeto. These are the same calls that updateModuleIcon and the write* methods below
     * make.
     */
    fun updateModuleSetting(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.writeDaySetpoint(facilityModule, handler)

    fun updateModuleLock(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>? = null) = BaseApplication.repository.updateIcon(facilityModule, handler)

    fun updateModuleValve(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.writeOperationMode(facilityModule, handler)

    fun updateModuleSettings(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.writeManualSetpoint(facilityModule, handler)

    fun updateModuleFan(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.writeSetbackSetpoint(facilityModule, handler)

    fun updateModuleWindow(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.writeQuickVeto(facilityModule, handler)

    /**
     * Calls setShowCurrentTemperature with the module as given; no callback is involved.
     */
    fun updateModule(facilityModule: FacilityModule) = BaseApplication.repository.setShowCurrentTemperature(facilityModule)

    fun deleteModule(facilityModule: FacilityModule, deleteModuleHandler: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.deleteModule(facilityModule, deleteModuleHandler)

    fun setChildLock(facilityModule: FacilityModule, childLockHandler: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.setModuleChildLock(facilityModule, childLockHandler)

    /**
     * Launches on a new CoroutineScope on Dispatchers.IO, so onCleared does not cancel the write.
     * The returned Job is the only handle a caller has to wait for it or cancel it.
     */
    fun writeSortationIndex(facilitySerial: String, type: FacilityModuleType, id: String, sortationIndex: Int) = CoroutineScope(Dispatchers.IO).launch {
        BaseApplication.repository.writePermanentFacilityModuleData(facilitySerial, type, id, sortationIndex)
    }

    /**
     * Loads all modules, drops hidden ones and sorts by sortationIndex, using type and then name
     * to break ties. For example, modules with indexes 2, 0 and 0 come out with the two index-0
     * modules first, ordered between themselves by type and then by name. selectNextModule and
     * selectPreviousModule step through this order.
     */
    suspend fun getSortedListOfAvailableModules(): List<FacilityModule> {
        val allModules = BaseApplication.repository.getFacilityModules()

        // fetch all modules that are not hidden
        val allowedModules = allModules.filter { it.isHidden.not() }

        // sort modules by sortationIndex and type:name
        return allowedModules
            .sortedWith(
                compareBy(
                    { it.sortationIndex },
                    { it.type },
                    { it.name }
                )
            )
    }

    fun deleteHmipDevice(facilityModule: FacilityModule, hmipDevice: HmipDevice, handler: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.deleteHmipDevice(facilityModule, hmipDevice, handler)

    /**
     * The error callback has no default here, so callers must pass it, even if only as null.
     */
    fun renameHmipDevice(facilityModule: FacilityModule, hmipDevice: HmipDevice, successHandler: () -> Unit, error: (() -> Any)?) = BaseApplication.repository.setHmipDeviceName(facilityModule, hmipDevice, successHandler, error)

    fun deleteFacility(successHandler: () -> Any, error: (() -> Any)? = null) = BaseApplication.repository.deleteFacility(successHandler, error)

    suspend fun fetchFacility() = BaseApplication.repository.getSelectedFacility()

    suspend fun fetchFacilities() = BaseApplication.repository.getFacilities()

    suspend fun fetchInstallerInfo(facilitySerial: String) = BaseApplication.repository.getInstallerInformation(facilitySerial)

    fun writeSystemControllerTime(facility: Facility, handler: RequestCallback<Unit, WriteSystemControlError>?) = BaseApplication.repository.writeSystemControllerTime(facility, handler)

    fun updateFacility(facility: Facility, handler: RequestCallback<Unit, WriteSystemControlError>?) = BaseApplication.repository.writeFacilityDetails(facility, handler)

    /**
     * Reads the selected facility, sets the flag on that object and hands it back to the
     * repository. This runs on an IO coroutine, so the call returns at once. With no selected
     * facility, nothing is written and no error is reported.
     */
    fun setIsCirculationAvailable(isCirculationAvailable: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val facility = BaseApplication.repository.getSelectedFacility()
            if (facility != null) {
                facility.isCirculationAvailable = isCirculationAvailable
                BaseApplication.repository.setIsCirculationAvailable(facility)
            }
        }
    }

    /**
     * Same flow as setIsCirculationAvailable, for the hot-water flag.
     */
    fun setIsDhwAvailable(isDhwAvailable: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val facility = BaseApplication.repository.getSelectedFacility()
            if (facility != null) {
                facility.isDhwAvailable = isDhwAvailable
                BaseApplication.repository.setIsDhwAvailable(facility)
            }
        }
    }

    fun updateModuleIcon(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>?) = BaseApplication.repository.updateIcon(facilityModule, handler)

    fun updateInstallerInformation(facility: Facility, installerInfo: InstallerInformation, handler: RequestCallback<Unit, WriteSystemControlError>?) = BaseApplication.repository.writeInstallerInfo(facility, installerInfo, handler)

    fun deleteTimeProgramTemplates(facilitySerial: String, name: String) = BaseApplication.repository.deleteTimeProgramTemplates(facilitySerial, name)

    /**
     * Both callbacks are optional and default to null.
     */
    fun fetchInstallerInformation(onSuccess: ((InstallerInformation) -> Any)? = null, onError: (() -> Any)? = null) = BaseApplication.repository.requestInstallerInfo(onSuccess, onError)

    /**
     * Cancels only when the module carries a quickMode value; otherwise it logs a warning and
     * returns without calling the repository.
     */
    fun cancelQuickMode(facilityModule: FacilityModule) {
        val quickModeValue = facilityModule.quickMode?.quickMode
        if (quickModeValue == null) {
            Logger.warn(tag, "unable to cancel QuickMode (no QuickMode active?) $facilityModule")
            return
        }
        // The reference list holds just this one module. A null displayed name becomes an empty
        // string, so the reference always has a non-null name.
        val modulesToCancel = listOf(FacilityModuleReference(facilityModule.id, facilityModule.type, facilityModule.getDisplayedName() ?: ""))
        // A fresh RequestCallback() is passed, so the outcome is not reported back to the caller
        // of this method.
        BaseApplication.repository.cancelQuickMode(quickModeValue, modulesToCancel, RequestCallback())
    }

    fun saveTimeProgramTemplate(facilitySerial: String, name: String, listTimeProgramTemplates: List<TimeProgramTemplate>) = BaseApplication.repository.writeTimeProgramTemplates(facilitySerial, name, listTimeProgramTemplates)

    fun getTimeProgramTemplates(serial: String) = BaseApplication.repository.getTimeProgramTemplates(serial)

    fun sendFeedback(feedback: Feedback, successHandler: () -> Unit, error: (() -> Unit)? = null) = BaseApplication.repository.sendFeedback(feedback, successHandler, error)

    fun loadMigrationStatus(onSuccess: ((MigrationStatus) -> Any)? = null, onError: (() -> Any)? = null) = BaseApplication.repository.requestMigrationState(onSuccess, onError)

    /**
     * Moves the selection to the next visible module in the sorted order, on its own IO coroutine.
     * With no visible modules it does nothing.
     */
    fun selectNextModule() {
        CoroutineScope(Dispatchers.IO).launch {
            val listOfAvailableModules = getSortedListOfAvailableModules()
            if (listOfAvailableModules.isEmpty()) return@launch
            val currentlySelectedIndex = listOfAvailableModules.indexOfFirst { it.isSelected }
            // An empty list returns above, before the modulo. If no
            // module is selected, indexOfFirst gives -1 and the result is 0, the first module.
            // Wraps at the end: with 4 modules and index 3 selected, (3 + 1) % 4 = 0.
            val nextIndex = (currentlySelectedIndex + 1) % listOfAvailableModules.size
            val nextModule = listOfAvailableModules[nextIndex]
            // This method does not change isSelected itself; it asks the repository through
            // selectModule.
            selectModule(nextModule.type, nextModule.id)
        }
    }

    /**
     * Steps backwards through the same sorted, visible list that selectNextModule uses, and also
     * selects through the repository.
     */
    fun selectPreviousModule() {
        CoroutineScope(Dispatchers.IO).launch {
            val listOfAvailableModules = getSortedListOfAvailableModules()
            if (listOfAvailableModules.isEmpty()) return@launch
            val currentlySelectedIndex = listOfAvailableModules.indexOfFirst { it.isSelected }
            // Despite its name, this holds the list size, which is used as the modulus.
            val nextIndex = listOfAvailableModules.size
            // Adding the size keeps the left operand non-negative, so the first module wraps to
            // the last: with 4 modules and index 0 selected, (0 - 1 + 4) % 4 = 3. An empty list
            // returns above, before this division.
            val previousIndex = (currentlySelectedIndex - 1 + nextIndex) % nextIndex
            val nextModule = listOfAvailableModules[previousIndex]
            selectModule(nextModule.type, nextModule.id)
        }
    }

    fun selectModule(type: FacilityModuleType, id: String) = BaseApplication.repository.selectFacilityModule(type, id)

    fun selectFacility(serialNumber: String) = BaseApplication.repository.selectFacility(serialNumber)

    /**
     * Makes the same repository call as fetchFacility; loadFacilityModule likewise matches
     * fetchSelectedModule.
     */
    suspend fun loadFacility() = BaseApplication.repository.getSelectedFacility()

    suspend fun loadFacilityModule() = BaseApplication.repository.getSelectedModule()

    /** The module of the other type (heating or cooling) with the same id. */
    suspend fun loadPartnerModule(partnerType: FacilityModuleType, facilityModule: FacilityModule) = fetchModule(partnerType, facilityModule.id)

    fun writeOperationMode(facilityModule: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.writeOperationMode(facilityModule, callback)

    fun writeDaySetpoint(facilityModule: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.writeDaySetpoint(facilityModule, callback)

    fun writeManualSetpoint(facilityModule: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.writeManualSetpoint(facilityModule, callback)

    fun writeSetbackSetpoint(facilityModule: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.writeSetbackSetpoint(facilityModule, callback)

    /**
     * Uses writeQuickVeto, the same call that updateModuleWindow makes.
     */
    fun writeQuickMode(facilityModule: FacilityModule, callback: RequestCallback<Unit, WriteSystemControlError>) = BaseApplication.repository.writeQuickVeto(facilityModule, callback)

    /**
     * Country names arrive through the handler; onError receives the HttpError when it is
     * provided.
     */
    fun loadAvailableCountries(availableCountriesUpdateHandler: (List<String>) -> Unit, onError: ((HttpError) -> Any)? = null) = BaseApplication.repository.requestUpdateOfAvailableCountries(availableCountriesUpdateHandler, onError)

    /**
     * Goes through repository.selectFacility with a result callback, the same method
     * selectFacility calls without one; the Boolean is whatever the repository reports.
     */
    fun checkSerialNumber(serialNumber: String, onResult: ((Boolean) -> Any)? = null) = BaseApplication.repository.selectFacility(serialNumber, onResult)

    // endregion

    override fun onCleared() {
        // Only logs. Coroutines started on the separate IO scopes above keep running after this.
        super.onCleared()
        Logger.info(tag, "onCleared")
    }
}
