package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.FacilityModule
import kotlinx.coroutines.CoroutineScope

suspend fun writeQuickVetoCoroutine(
    module: FacilityModule,
    handler: RequestCallback<Unit, WriteSystemControlError>,
    scope: CoroutineScope
) {
    val wrappedHandler = DefaultRepository.createModuleWriteHandler(
        scope,
        module,
        handler
    ) { updatedModule ->
        // Heating zones leave quickMode.end as it is; no end time is computed for them.
        if (updatedModule.type != FacilityModuleType.MULTIMATIC_HEATING_ZONE) {
            // Quick veto ends after its duration, counted from the system controller time
            val facility = DefaultRepository.facilityDao.loadSelectedFacility()
            // If the facility, controller time, quick mode or duration is null, the end is left
            // unchanged.
            facility?.systemControlStatus?.systemControllerTime?.let { systemControllerTime ->
                updatedModule.quickMode?.let { quickMode ->
                    quickMode.durationInHours?.let { durationInHours ->
                        val durationInMinutes = durationInHours.toFloat() * 60
                        quickMode.end = systemControllerTime.plusMinutes(durationInMinutes.toLong())
                    }
                }
            }
        }
        // The sent veto is stored on the module, marked PENDING as quick modes are, so the module
        // shows it running until the next poll brings the backend's state.
        DefaultRepository.facilityModuleDao.setQuickMode(updatedModule.type, updatedModule.id, updatedModule.quickMode, SyncState.PENDING)
    }

    HttpRestApiService.writeQuickVeto(module, wrappedHandler)
}
