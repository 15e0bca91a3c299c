/*
 * Turns sync states received from the API into stored resource states, then derives sync states
 * for the selected facility and its modules. updateResourceStates parses each entry, drops those
 * without a link or a recognised state, and stores the rest for a serial number. It then reloads
 * the stored states of the selected facility and hands them to the facility and module updaters.
 * Each module type selects a pair of regexes over resource links. The matching states are reduced
 * by ConverterUtils.getSyncState to one state for the module and one for its time program. The
 * oldest matching timestamp becomes the module's last data update. Database writes happen only
 * when a derived value differs from the stored one.
 */
package com.elvafen.remotecontrol.api.services

import android.util.Log
import com.elvafen.remotecontrol.api.converter.ConverterUtils
import com.elvafen.remotecontrol.api.converter.InvalidEnumValueException
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.ApiResourceState
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import java.util.Locale
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset

object SyncStateRepository {
    private val tag = SyncStateRepository::class.java.canonicalName
    private val resourceStateDao = AppDatabase.getInstance().getResourceStateDao()
    private val facilityDao = AppDatabase.getInstance().getFacilityDao()
    private val facilityModuleDao = AppDatabase.getInstance().getFacilityModuleDao()

    /**
     * The regexes are built from each module's id, so a resource link only counts toward the
     * module whose id it contains in the expected pattern. Module types not listed in the when
     * keep their stored sync states untouched.
     */
    private suspend fun updateFacilityModuleSyncStates(resourceStates: List<ApiResourceState>) {
        val facilityModules = facilityModuleDao.getAllFacilityModules()
        facilityModules.forEach { facilityModule ->
            when (facilityModule.type) {
                FacilityModuleType.ROOM -> updateModuleSyncStates(
                    facilityModule,
                    resourceStates,
                    ModuleIdRegexes.roomStateRegex(facilityModule.id),
                    ModuleIdRegexes.roomTimeProgramRegex(facilityModule.id)
                )
                FacilityModuleType.MULTIMATIC_HEATING_ZONE, FacilityModuleType.SENSO_HEATING_ZONE -> updateModuleSyncStates(
                    facilityModule,
                    resourceStates,
                    ModuleIdRegexes.heatingZoneStateRegex(facilityModule.id),
                    ModuleIdRegexes.heatingZoneTimeProgramRegex(facilityModule.id)
                )
                FacilityModuleType.MULTIMATIC_COOLING_ZONE, FacilityModuleType.SENSO_COOLING_ZONE -> updateModuleSyncStates(
                    facilityModule,
                    resourceStates,
                    ModuleIdRegexes.coolingZoneStateRegex(facilityModule.id),
                    ModuleIdRegexes.coolingZoneTimeProgramRegex(facilityModule.id)
                )
                FacilityModuleType.DHW -> updateModuleSyncStates(
                    facilityModule,
                    resourceStates,
                    ModuleIdRegexes.dhwStateRegex(facilityModule.id),
                    ModuleIdRegexes.dhwTimeProgramRegex(facilityModule.id)
                )
                FacilityModuleType.CIRCULATION -> updateModuleSyncStates(
                    facilityModule,
                    resourceStates,
                    ModuleIdRegexes.circulationStateRegex(facilityModule.id),
                    ModuleIdRegexes.circulationTimeProgramRegex(facilityModule.id)
                )
                FacilityModuleType.VENTILATION -> updateModuleSyncStates(
                    facilityModule,
                    resourceStates,
                    ModuleIdRegexes.ventilationStateRegex(facilityModule.id),
                    ModuleIdRegexes.ventilationTimeProgramRegex(facilityModule.id)
                )
                else -> {
                    // nothing to update for other module types
                }
            }
        }
    }

    private suspend fun updateFacilitySyncState(
        facility: Facility,
        resourceStates: List<ApiResourceState>
    ) {
        // The facility's own state is derived only from links matching facilityLinkRegex. Module
        // links count only if that regex also happens to match them.
        val facilityStates =
            resourceStates.filter { it.resourceLink.matches(ModuleIdRegexes.facilityLinkRegex) }

        val newFacilitySyncState = ConverterUtils.getSyncState(facilityStates)
        if (newFacilitySyncState != facility.syncState) {
            Log.d(
                tag,
                "update sync state of facility. old: ${facility.syncState} - new: $newFacilitySyncState"
            )
            facility.syncState = newFacilitySyncState
            facilityDao.update(facility)
        }
    }

    /**
     * moduleRegex feeds the module's sync state and last data update, while timeProgramRegex feeds
     * only the time program's sync state.
     */
    private suspend fun updateModuleSyncStates(
        facilityModule: FacilityModule,
        resourceStates: List<ApiResourceState>,
        moduleRegex: Regex,
        timeProgramRegex: Regex
    ) {
        val moduleStates = resourceStates.filter { it.resourceLink.matches(moduleRegex) }
        val timeProgramStates =
            resourceStates.filter { it.resourceLink.matches(timeProgramRegex) }
        val newTimeProgramSyncState = ConverterUtils.getSyncState(timeProgramStates)

        // When the module has no time program, the left side is null. Unless getSyncState returns
        // null, this branch then runs: the assignment below does nothing and the unchanged module
        // is written again.
        if (facilityModule.timeProgram?.syncState != newTimeProgramSyncState) {
            Log.d(
                tag,
                "update time program sync state of facility module ${facilityModule.type}, ${facilityModule.id}. old: ${facilityModule.timeProgram?.syncState}, new: $newTimeProgramSyncState"
            )
            facilityModule.timeProgram?.syncState = newTimeProgramSyncState
            facilityModuleDao.update(facilityModule)
        } else {
            Log.v(
                tag,
                "time program sync state of facility module ${facilityModule.type}, ${facilityModule.id} did not change: $newTimeProgramSyncState"
            )
        }

        val newSyncState = ConverterUtils.getSyncState(moduleStates)
        if (facilityModule.syncState != newSyncState) {
            Log.d(
                tag,
                "update sync state of facility module ${facilityModule.type}, ${facilityModule.id}. old: ${facilityModule.syncState}, new: $newSyncState"
            )
            // This writes through a targeted DAO call keyed by type and id. The in-memory
            // facilityModule therefore keeps its old syncState.
            facilityModuleDao.setSyncState(
                facilityModule.type,
                facilityModule.id,
                newSyncState
            )
        } else {
            Log.v(
                tag,
                "sync state of facility module ${facilityModule.type}, ${facilityModule.id} did not change: $newSyncState"
            )
        }

        // Takes the earliest epoch-millisecond timestamp among the module's states, so the
        // recorded update time reflects the stalest piece of data. For example, timestamps 5000
        // and 1000 give 1000. Entries without a timestamp are ignored, and if none has one the
        // stored time is left as it is.
        val oldestUpdate = moduleStates.filter { it.timestamp != null }
            .minByOrNull { it.timestamp!! }
            ?.timestamp
        if (oldestUpdate != null) {
            // Converted at the UTC offset, so 1000 ms becomes 1970-01-01T00:00:01. This local time
            // is what gets compared with lastDataUpdate.
            val updateTime = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(oldestUpdate),
                ZoneOffset.UTC
            )
            if (updateTime != facilityModule.lastDataUpdate) {
                facilityModuleDao.setLastSyncTime(
                    facilityModule.type,
                    facilityModule.id,
                    updateTime
                )
            }
        }
    }

    suspend fun updateResourceStates(serialNumber: String, apiSyncStates: List<ApiSyncState>) {
        // Each entry maps to null when its link or state is missing or its state names no
        // SyncState constant. filterNotNull then drops it, so an input with only bad entries
        // stores an empty list.
        val resourceStates = apiSyncStates.map {
            val resourceLink = it.link?.resourceLink
            val state = it.state
            val syncState: SyncState? = try {
                if (state != null) {
                    try {
                        // Uppercasing with Locale.ROOT keeps the match with the constant names
                        // independent of the device locale; a Turkish locale, for instance, would
                        // otherwise change the letter i.
                        SyncState.valueOf(state.uppercase(Locale.ROOT))
                    } catch (e: IllegalArgumentException) {
                        Log.e(
                            "ParseEnumExtension",
                            "could not parse enum: $state as type ${SyncState::class.simpleName} in path ",
                            e
                        )
                        null
                    }
                } else {
                    null
                }
            } catch (e: InvalidEnumValueException) {
                null
            }
            if (resourceLink != null && syncState != null) {
                ApiResourceState(resourceLink, syncState, it.timestamp)
            } else {
                null
            }
        }.filterNotNull()
        // The parsed states are stored first. Everything below reads them back from the database
        // rather than using this list.
        resourceStateDao.updateStates(serialNumber, resourceStates)
        // Without a selected facility, the method stops after storing, and no facility or module
        // sync state is recomputed.
        val selectedFacility = facilityDao.loadSelectedFacility() ?: return
        // These states are read by the selected facility's serial number, which need not be the
        // serialNumber just updated.
        val newResourceStates = resourceStateDao.getResourceStates(selectedFacility.serialNumber)
        updateFacilitySyncState(selectedFacility, newResourceStates)
        updateFacilityModuleSyncStates(newResourceStates)
    }
}
