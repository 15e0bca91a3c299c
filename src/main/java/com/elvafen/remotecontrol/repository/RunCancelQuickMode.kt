/*
 * Cancels one quick mode in the demo repository and reports how many items it changed. With null
 * references it clears the mode on the selected facility and on every stored module whose quick
 * mode equals the given value. A non-null list limits the change to the modules it names and
 * leaves the facility alone. Each change goes through the execute helpers with one shared
 * CountingCallback, which is completed at the end with the count.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.api.services.RequestCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun DemoRepository.runCancelQuickMode(
    scope: CoroutineScope,
    requestCallback: RequestCallback<Unit, WriteSystemControlError>,
    references: List<FacilityModuleReference>?,
    quickModeValue: QuickModeValue,
) {
    val callback = CountingCallback(requestCallback)
    var affectedModulesCount = 0

    // An empty list, unlike null, matches nothing, so after the usual one-second wait the callback
    // is completed with 0.
    if (references != null && references.isEmpty()) {
        delay(1000)
        callback.complete(affectedModulesCount)
        return
    }

    if (references == null) {
        // Without module references the quick mode is cancelled on the facility as well
        val facility = facilityDao.loadSelectedFacility()
        if (facility != null) {
            facility.quickMode = null
            // AWAY is the only value that also clears the away mode.
            if (quickModeValue == QuickModeValue.AWAY) {
                facility.awayMode = null
            }
            executeChangeOnFacility(scope, facility, callback)
            ++affectedModulesCount
        }
    }

    // Cancel the quick mode on matching modules, limited to the given references if any
    val modules = facilityModuleDao.getAllFacilityModules()
    val modulesWithQuickMode = modules
            .filter { it.quickMode?.quickMode == quickModeValue }
            .filter { references == null || references.any { ref -> ref.id == it.id && ref.type == it.type } }

    modulesWithQuickMode.forEach {
        it.quickMode = null
        if (quickModeValue == QuickModeValue.AWAY) {
            it.awayMode = null

        }
        executeChangeOnFacilityModule(scope, it, callback)
        ++affectedModulesCount
    }

    // The count is the facility (0 or 1) plus the matched modules. For example, null references, a
    // selected facility and two matching modules give 3.
    callback.complete(affectedModulesCount)
}
