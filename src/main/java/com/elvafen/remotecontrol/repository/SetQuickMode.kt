/*
 * Applies a quick mode to the selected facility, to some of its modules, or to both. Every change
 * is sent through one CountingCallback, and each send adds one to a running count. Control runs in
 * order: an empty reference list ends early, then the facility is loaded, then a facility-level
 * change may be sent, then matching modules are picked and sent. complete gets the final count
 * after the last send.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.threeten.bp.LocalDateTime

internal suspend fun DemoRepository.setQuickMode(
    callback: RequestCallback<Unit, WriteSystemControlError>,
    listOfFacilityModuleReference: List<FacilityModuleReference>?,
    quickMode: QuickMode,
    scope: CoroutineScope
) {
    // Counts the changes sent so far and is handed to complete in every return path.
    var numberRequests = 0
    val countingCallback = CountingCallback(callback)

    // An empty list means no modules were chosen, so nothing changes and complete gets 0. A null
    // list instead means every module the mode allows.
    if (listOfFacilityModuleReference != null && listOfFacilityModuleReference.isEmpty()) {
        // simulate the request even if there are no modules
        delay(200)
        countingCallback.complete(numberRequests)
        return
    }

    val facility: Facility? = facilityDao.loadSelectedFacility()
    // Without a selected facility, the error is reported and complete still runs with a count of
    // 0.
    if (facility == null) {
        countingCallback.onError(WriteSystemControlError.API_NOT_INITIALIZED)
        countingCallback.complete(numberRequests)
        return
    }
    // SYSTEM_OFF always changes the facility. Otherwise a null list is needed, plus MULTIMATIC
    // with AWAY, HOTWATER_BOOST or COOLING_FOR_X_DAYS, or SENSO with COOLING_FOR_X_DAYS. For
    // example, SENSO with AWAY skips this block and only updates modules.
    if (
        quickMode.quickMode == QuickModeValue.SYSTEM_OFF ||
        (listOfFacilityModuleReference == null &&
                facility.type == SystemcontrollerType.MULTIMATIC &&
                (arrayOf(
                    QuickModeValue.AWAY,
                    QuickModeValue.HOTWATER_BOOST,
                    QuickModeValue.COOLING_FOR_X_DAYS
                ).contains(quickMode.quickMode))) ||
        (listOfFacilityModuleReference == null &&
                facility.type == SystemcontrollerType.SENSO &&
                (arrayOf(
                    QuickModeValue.COOLING_FOR_X_DAYS
                ).contains(quickMode.quickMode)))
    ) {
        // AWAY is always stored as awayMode but becomes the active quickMode only if it is valid
        // right now.
        if (quickMode.quickMode == QuickModeValue.AWAY) {
            facility.awayMode = quickMode
            if (quickMode.isValidFor(org.threeten.bp.LocalDateTime.now())) {
                facility.quickMode = quickMode
            }
        } else {
            facility.quickMode = quickMode
        }

        DemoRepository.executeChangeOnFacility(scope, facility, countingCallback)
        numberRequests++
    }

    // for all modules in the current facility
    val facilityModules: List<FacilityModule> = facilityModuleDao.getAllFacilityModules()

    val facilityModuleList: MutableList<FacilityModule> = mutableListOf()

    for (module: FacilityModule in facilityModules) {
        // With a null list, modules are filtered by isQuickModeValueAllowed for the facility and
        // module type. With a list, a module must match on both id and type.
        if (
            listOfFacilityModuleReference == null &&
            quickMode.quickMode.isQuickModeValueAllowed(
                facility.type,
                module.type
            )
        ) {
            facilityModuleList.add(module)
        } else if (listOfFacilityModuleReference != null &&
            listOfFacilityModuleReference.any { it.id == module.id && it.type == module.type }
        ) {
            facilityModuleList.add(module)
        }
    }

    for (module: FacilityModule in facilityModuleList) {
        // Modules are changed in place before they are sent, and AWAY is also copied to awayMode.
        module.quickMode = quickMode
        if (quickMode.quickMode == QuickModeValue.AWAY) {
            module.awayMode = quickMode
        }

        DemoRepository.executeChangeOnFacilityModule(scope, module, countingCallback)
        numberRequests++
    }

    // Runs only after every change has been sent, so the count is final.
    countingCallback.complete(numberRequests)
}
