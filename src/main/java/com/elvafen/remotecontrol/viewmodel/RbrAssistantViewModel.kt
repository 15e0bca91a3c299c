/*
 * Room and device actions for the assistant screens are passed on to the shared DefaultRepository
 * held in the companion object. The suspend methods read repository data directly. The callback
 * methods wrap the caller's handlers, which return Any?, into Unit-returning lambdas by replacing
 * a null result with Unit. The repository is the only state involved.
 */
package com.elvafen.remotecontrol.viewmodel

import androidx.lifecycle.ViewModel
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.HmipInstallationStatus
import com.elvafen.remotecontrol.repository.DefaultRepository

class RbrAssistantViewModel : ViewModel() {

    suspend fun getAvailableRooms(): List<FacilityModule> {
        return repository.getFacilityModules().filter { it.type == FacilityModuleType.ROOM }
    }

    suspend fun getNumberOfModulesWithHmipType(type: HmipDeviceType?): Int {
        // Repeaters are counted from the repository's separate repeater list. Any other type,
        // including null, is counted across all modules' hmipDevices by equality with the
        // argument.
        if (HmipDeviceType.REPEATER == type) {
            return repository.getRepeaters().size
        }
        return repository.getFacilityModules().sumOf { module ->
            module.hmipDevices.count { it.deviceType == type }
        }
    }

    /**
     * Both handlers are wrapped so that a null result becomes Unit before reaching the repository.
     */
    fun renameDevice(
        module: FacilityModule?,
        device: HmipDevice,
        successHandler: () -> Any?,
        errorHandler: () -> Any?
    ) = repository.setHmipDeviceName(module, device, { successHandler() ?: Unit }, { errorHandler() ?: Unit })

    suspend fun getFacility(): Facility {
        // The !! throws a NullPointerException when no facility is selected.
        return repository.getSelectedFacility()!!
    }

    fun checkInstallationStatus(
        successHandler: (HmipInstallationStatus, Int) -> Any?,
        errorHandler: () -> Any?
    ) {
        repository.requestHmipInstallationStatus({ status, progress -> successHandler(status, progress) ?: Unit }, { errorHandler() ?: Unit })
    }

    fun assignDeviceToRoom(
        device: HmipDevice,
        module: FacilityModule?,
        successHandler: () -> Unit
    ) {
        // The branches are checked in order. A repeater is installed whatever the module is. A
        // module id of "-1" creates a new room. A non-null module with any other id gets the
        // device added. A non-repeater with a null module matches no branch, so successHandler is
        // never called.
        when {
            HmipDeviceType.REPEATER == device.deviceType ->
                repository.requestInstallRepeater(device, successHandler)


            // add device to new room
            "-1" == module?.id -> repository.requestCreateRoom(device, module, successHandler)

            // add device to existing room
            module != null -> repository.requestAddDeviceToExistingRoom(device, module, successHandler)
        }
    }

    fun refreshRooms(
        successHandler: () -> Any?,
        errorHandler: () -> Any?
    ) =
        repository.requestAllRooms({ successHandler() ?: Unit }, { errorHandler() ?: Unit })

    fun loadRepeaters(
        successHandler: (List<HmipDevice>) -> Any,
        errorHandler: () -> Any?
    ) = repository.requestRepeaters(successHandler, { errorHandler() ?: Unit })

    companion object {
        // Because it sits in the companion object, every instance of this ViewModel uses the same
        // repository object.
        private val repository = DefaultRepository
    }
}
