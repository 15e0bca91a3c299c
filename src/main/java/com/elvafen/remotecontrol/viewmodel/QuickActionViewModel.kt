/*
 * Turns the selected facility and its modules into the list of quick-action containers the UI
 * shows, and passes quick-mode set and cancel requests on to the repository. The selected-facility
 * LiveData is switch-mapped onto the modules LiveData, so a change to either rebuilds the list.
 * buildContainers decides which modes to build, and buildContainer sends each mode to its own
 * builder. Each builder gathers a facility-level state and sometimes states for visible modules of
 * the relevant types. createContainer then derives the container's active and synced flags from
 * those states.
 */
package com.elvafen.remotecontrol.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.QuickActionContainer
import com.elvafen.remotecontrol.model.app.QuickActionState
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.api.services.RequestCallback
import org.threeten.bp.LocalDateTime

class QuickActionViewModel : ViewModel() {
    private val tag = LogTags.getTag(this)

    /**
     * switchMap drops the module observation for the previous facility and starts a new one for
     * each newly selected facility. Module updates then re-run buildContainers with the facility
     * captured at that switch.
     */
    val quickActionContainers: LiveData<List<QuickActionContainer>> =
            BaseApplication.repository.getSelectedFacilityLiveData().switchMap { facility ->
                observeFacility(facility)
            }

    /**
     * Yields a copy only when the stored mode equals the requested one, otherwise null. For
     * example, a facility in PARTY asked for AWAY gives null, so that state carries no mode.
     */
    private fun filterQuickMode(quickMode: QuickMode?, modeValue: QuickModeValue): QuickMode? = quickMode?.takeIf { it.quickMode == modeValue }?.copy()

    /**
     * isActive is true when any item's mode is valid at the controller time. isSynced needs every
     * item synced. facility.type must be non-null here, because of the !!; buildContainer and
     * buildContainers return before reaching this point when it is null.
     */
    private fun createContainer(quickModeValue: QuickModeValue, items: List<QuickActionState>, facility: Facility): QuickActionContainer =
            QuickActionContainer(
                    quickModeValue = quickModeValue,
                    states = items.toList(),
                    isActive = hasValidQuickMode(items, facility.systemControlStatus?.systemControllerTime),
                    isSynced = items.all { it.isSynced },
                    facilityType = facility.type!!
            )

    /**
     * Facility-level states have no module reference. AWAY reads facility.awayMode, and every
     * other mode reads facility.quickMode, so both slots are checked against the requested value.
     */
    private fun createFacilityState(facility: Facility, quickModeValue: QuickModeValue): QuickActionState {
        return QuickActionState(
                facilityModuleReference = null,
                quickMode = if (quickModeValue == QuickModeValue.AWAY) {
                    filterQuickMode(facility.awayMode, quickModeValue)
                } else {
                    filterQuickMode(facility.quickMode, quickModeValue)
                },
                isSynced = facility.syncState == SyncState.SYNCED
        )
    }

    /**
     * Module states carry the module id, type and display name, with an empty name when none is
     * given. isSynced reflects only this module's own sync state.
     */
    private fun createModuleState(modul: FacilityModule, quickModeValue: QuickModeValue, facility: Facility): QuickActionState {
        return QuickActionState(
                facilityModuleReference = FacilityModuleReference(modul.id, modul.type, modul.getDisplayedName() ?: ""),
                quickMode = filterQuickMode(
                        if (quickModeValue == QuickModeValue.AWAY) {
                            // Uses the device clock when the controller time is unknown, so past
                            // away periods can still be dropped.
                            val currentDate: LocalDateTime = facility.systemControlStatus?.systemControllerTime ?: LocalDateTime.now()
                            // an away mode counts when it is active now or planned for later
                            when {
                                modul.awayMode?.isValidFor(currentDate) == true ->
                                    modul.awayMode
                                modul.awayMode?.isPlannedInFuture(currentDate) == true ->
                                    modul.awayMode
                                else ->
                                    null
                            }
                        } else {
                            // Non-AWAY modes take the module's quick mode as is; filterQuickMode
                            // then keeps it only if it matches.
                            modul.quickMode
                        },
                        quickModeValue
                ),
                isSynced = modul.syncState == SyncState.SYNCED
        )
    }

    /**
     * Always returns a container with the facility item first. MULTIMATIC facilities get only that
     * item. Other types also get one item per visible SENSO cooling or heating zone, DHW or
     * ventilation module.
     */
    private fun buildAwayContainer(facility: Facility, moduls: List<FacilityModule>): QuickActionContainer {
        val items: MutableList<QuickActionState> = mutableListOf(createFacilityState(facility, QuickModeValue.AWAY))
        if (facility.type != SystemcontrollerType.MULTIMATIC) {
            moduls.forEach { modul ->
                if (listOf(
                                FacilityModuleType.SENSO_COOLING_ZONE,
                                FacilityModuleType.SENSO_HEATING_ZONE,
                                FacilityModuleType.DHW,
                                FacilityModuleType.VENTILATION).contains(modul.type) && !modul.isHidden) {
                    items.add(createModuleState(
                            modul = modul,
                            quickModeValue = QuickModeValue.AWAY,
                            facility = facility))
                }
            }
        }
        return createContainer(
                quickModeValue = QuickModeValue.AWAY,
                items = items,
                facility = facility)
    }

    /**
     * Offered when any SENSO or MULTIMATIC cooling zone exists; hidden modules count here too. The
     * container holds only the facility item.
     */
    private fun buildCoolingForDaysContainer(facility: Facility, moduls: List<FacilityModule>): QuickActionContainer? =
            if (moduls.any { listOf(FacilityModuleType.SENSO_COOLING_ZONE, FacilityModuleType.MULTIMATIC_COOLING_ZONE).contains(it.type) }) {
                createContainer(
                        QuickModeValue.COOLING_FOR_X_DAYS,
                        listOf(createFacilityState(facility, QuickModeValue.COOLING_FOR_X_DAYS)),
                        facility
                )
            } else {
                null
            }

    /**
     * Returns null when there is no visible DHW module. MULTIMATIC uses one facility-level item.
     * Other types get one item per visible DHW module and no facility item.
     */
    private fun buildHotWaterBoostContainer(facility: Facility, moduls: List<FacilityModule>): QuickActionContainer? {
        val items: MutableList<QuickActionState> = mutableListOf()
        val hotWaterModules: List<FacilityModule> = moduls.filter { it.type == FacilityModuleType.DHW && !it.isHidden }

        when {
            hotWaterModules.isEmpty() ->
                return null
            facility.type == SystemcontrollerType.MULTIMATIC ->
                items.add(createFacilityState(facility, QuickModeValue.HOTWATER_BOOST))
            else ->
                hotWaterModules.forEach { modul -> items.add(createModuleState(modul, QuickModeValue.HOTWATER_BOOST, facility)) }
        }

        return createContainer(
                quickModeValue = QuickModeValue.HOTWATER_BOOST,
                items = items,
                facility = facility)
    }

    /**
     * Built only for MULTIMATIC facilities with no ROOM module. It then holds the facility item
     * plus the visible MULTIMATIC zones, so items stays empty only when the condition fails.
     */
    private fun buildOneDayAtHomeContainer(facility: Facility, moduls: List<FacilityModule>): QuickActionContainer? {
        val items: MutableList<QuickActionState> = mutableListOf()

        if (!moduls.any { it.type == FacilityModuleType.ROOM } && facility.type == SystemcontrollerType.MULTIMATIC) {
            items.add(createFacilityState(facility, QuickModeValue.ONE_DAY_AT_HOME))
            moduls.forEach { modul ->
                if (listOf(FacilityModuleType.MULTIMATIC_COOLING_ZONE, FacilityModuleType.MULTIMATIC_HEATING_ZONE).contains(modul.type) && !modul.isHidden) {
                    items.add(createModuleState(modul, QuickModeValue.ONE_DAY_AT_HOME, facility))
                }
            }
        }
        return when {
            items.isEmpty() ->
                null
            else ->
                createContainer(
                        QuickModeValue.ONE_DAY_AT_HOME,
                        items,
                        facility
                )
        }
    }

    /**
     * Unlike party and one-day-at-home, ROOM modules do not suppress this mode; any MULTIMATIC
     * facility gets it.
     */
    private fun buildOneDayAwayContainer(facility: Facility, moduls: List<FacilityModule>): QuickActionContainer? {
        val items: MutableList<QuickActionState> = mutableListOf()
        if (facility.type == SystemcontrollerType.MULTIMATIC) {
            items.add(createFacilityState(facility, QuickModeValue.ONE_DAY_AWAY))
            moduls.forEach { modul ->
                if (listOf(FacilityModuleType.MULTIMATIC_COOLING_ZONE, FacilityModuleType.MULTIMATIC_HEATING_ZONE).contains(modul.type) && !modul.isHidden) {
                    items.add(createModuleState(modul, QuickModeValue.ONE_DAY_AWAY, facility))
                }
            }
        }
        return when {
            items.isEmpty() ->
                null
            else ->
                createContainer(
                        QuickModeValue.ONE_DAY_AWAY,
                        items,
                        facility
                )
        }
    }

    /**
     * Same gating and module selection as one-day-at-home: MULTIMATIC only, and no ROOM module
     * present.
     */
    private fun buildPartyContainer(facility: Facility, moduls: List<FacilityModule>): QuickActionContainer? {
        val items: MutableList<QuickActionState> = mutableListOf()

        if (!moduls.any { it.type == FacilityModuleType.ROOM } && facility.type == SystemcontrollerType.MULTIMATIC) {
            items.add(createFacilityState(facility, QuickModeValue.PARTY))
            moduls.forEach { modul ->
                if (listOf(FacilityModuleType.MULTIMATIC_COOLING_ZONE, FacilityModuleType.MULTIMATIC_HEATING_ZONE).contains(modul.type) && !modul.isHidden) {
                    items.add(createModuleState(modul, QuickModeValue.PARTY, facility))
                }
            }
        }
        return when {
            items.isEmpty() ->
                null
            else ->
                createContainer(
                        QuickModeValue.PARTY,
                        items,
                        facility
                )
        }
    }

    /**
     * A facility without a type yields no container for any mode. QUICK_VETO always maps to null,
     * so it never appears in the list.
     */
    private fun buildContainer(quickModeValue: QuickModeValue, facility: Facility, moduls: List<FacilityModule>): QuickActionContainer? {
        if (facility.type == null) {
            return null
        }

        return when (quickModeValue) {
            QuickModeValue.SYSTEM_OFF ->
                buildSystemOffContainer(facility, moduls)
            QuickModeValue.PARTY ->
                buildPartyContainer(
                        facility = facility,
                        moduls = moduls)
            QuickModeValue.ONE_DAY_AT_HOME ->
                buildOneDayAtHomeContainer(facility, moduls)
            QuickModeValue.ONE_DAY_AWAY ->
                buildOneDayAwayContainer(facility, moduls)
            QuickModeValue.COOLING_FOR_X_DAYS ->
                buildCoolingForDaysContainer(facility, moduls)
            QuickModeValue.VENTILATION_BOOST ->
                buildVentilationBoostContainer(facility, moduls)
            QuickModeValue.AWAY ->
                buildAwayContainer(facility, moduls)
            QuickModeValue.HOTWATER_BOOST ->
                buildHotWaterBoostContainer(facility, moduls)
            QuickModeValue.QUICK_VETO ->
                null
        }
    }

    /**
     * Builds a single-item container. If no module is in SYSTEM_OFF, the facility's own mode is
     * used, filtered to SYSTEM_OFF, and is null when it is anything else.
     */
    private fun buildSystemOffContainer(facility: Facility, moduls: List<FacilityModule>): QuickActionContainer {
        val quickMode = moduls.firstOrNull { it.quickMode?.quickMode == QuickModeValue.SYSTEM_OFF }

        val facilityState = quickMode?.let {
            // Uses the first SYSTEM_OFF module mode for the facility item, so it reports
            // SYSTEM_OFF even when the facility's own quick mode
            // differed.
            QuickActionState(facilityModuleReference = null, quickMode = filterQuickMode(it.quickMode, QuickModeValue.SYSTEM_OFF), isSynced = facility.syncState == SyncState.SYNCED)
        } ?: createFacilityState(facility, QuickModeValue.SYSTEM_OFF)

        return createContainer(
                QuickModeValue.SYSTEM_OFF,
                listOf(facilityState),
                facility
        )
    }

    /**
     * Always returns a container with the facility item first. The module types that add items
     * depend on the controller: MULTIMATIC zones for MULTIMATIC, otherwise SENSO zones and
     * ventilation modules, hidden ones excluded.
     */
    private fun buildVentilationBoostContainer(facility: Facility, moduls: List<FacilityModule>): QuickActionContainer {
        val items: MutableList<QuickActionState> = mutableListOf(createFacilityState(facility, QuickModeValue.VENTILATION_BOOST))

        val relevantFacilityModuleType = if (facility.type == SystemcontrollerType.MULTIMATIC) {
            listOf(
                    FacilityModuleType.MULTIMATIC_COOLING_ZONE,
                    FacilityModuleType.MULTIMATIC_HEATING_ZONE)
        } else {
            listOf(
                    FacilityModuleType.SENSO_COOLING_ZONE,
                    FacilityModuleType.SENSO_HEATING_ZONE,
                    FacilityModuleType.VENTILATION)
        }

        moduls.forEach { modul ->
            if (relevantFacilityModuleType.contains(modul.type) && !modul.isHidden) {
                items.add(createModuleState(modul, QuickModeValue.VENTILATION_BOOST, facility))
            }
        }
        return createContainer(
                quickModeValue = QuickModeValue.VENTILATION_BOOST,
                items = items,
                facility = facility)
    }

    /**
     * No device-clock fallback is applied here: a missing controller time reaches isValidFor as
     * null.
     */
    private fun hasValidQuickMode(items: List<QuickActionState>, currentDate: LocalDateTime?): Boolean {
        return items.any { it.quickMode?.isValidFor(currentDate) == true }
    }

    /**
     * Logs the facility name and quick mode through Logger.error each time the selected facility
     * changes.
     */
    private fun observeFacility(facility: Facility?): LiveData<List<QuickActionContainer>> {
        Logger.error(tag, "facility\n\t${facility?.name}:${facility?.quickMode?.quickMode}")
        return BaseApplication.repository.getModulesLiveData().map { moduls ->
            buildContainers(facility, moduls)
        }
    }

    /**
     * Builds the containers in a fixed order of priority. If any module is in SYSTEM_OFF, only
     * that container is built. Otherwise, if the facility has a quick mode, only that mode's
     * container is built. Otherwise one is built for every QuickModeValue. For example, a facility
     * in PARTY that has a ROOM module gives an empty list, because the party builder returns null.
     */
    private fun buildContainers(facility: Facility?, moduls: List<FacilityModule>): List<QuickActionContainer> {
        Logger.error(tag, "facilitymodules\n\t${facility?.name}:${facility?.quickMode?.quickMode}${moduls.joinToString(separator = "") { "\n\t${it.name}:${it.quickMode?.quickMode}" }}")
        // A missing facility or facility type yields an empty list rather than an error.
        if (facility == null || facility.type == null) { return listOf() }

        // Only module modes are checked; a facility-level SYSTEM_OFF reaches the second branch
        // instead.
        val isSystemOff = moduls.any { it.quickMode?.quickMode == QuickModeValue.SYSTEM_OFF }

        val facilityQuickMode = facility.quickMode
        return when {
            isSystemOff -> listOfNotNull(
                    buildContainer(QuickModeValue.SYSTEM_OFF, facility, moduls)
            )
            facilityQuickMode != null -> listOfNotNull(
                    buildContainer(facilityQuickMode.quickMode, facility, moduls)
            )
            else -> QuickModeValue.values().mapNotNull { quickModeValue ->
                buildContainer(quickModeValue, facility, moduls)
            }
        }
    }

    /**
     * A null moduleList is forwarded to the repository unchanged. An empty list means nothing was
     * selected, so no request is made.
     */
    fun sendQuickMode(quickMode: QuickMode, moduleList: List<FacilityModuleReference>?, sendQuickModeErrorHandler: RequestCallback<Unit, WriteSystemControlError>) {
        if (moduleList != null && moduleList.isEmpty()) {
            // Reports success right away so the caller's success path still runs without a server
            // call.
            sendQuickModeErrorHandler.onSuccess(Unit)
        } else {
            BaseApplication.repository.setQuickMode(quickMode, moduleList, sendQuickModeErrorHandler)
        }
    }

    /**
     * Mirrors sendQuickMode: null is forwarded to the repository, and an empty list succeeds
     * locally.
     */
    fun cancelQuickMode(quickModeValue: QuickModeValue, moduleList: List<FacilityModuleReference>?, cancelQuickModeErrorHandler: RequestCallback<Unit, WriteSystemControlError>) {
        // nothing selected, just return and skip server call
        if (moduleList != null && moduleList.isEmpty()) {
            cancelQuickModeErrorHandler.onSuccess(Unit)
        } else {
            BaseApplication.repository.cancelQuickMode(
                    quickModeValue,
                    moduleList,
                    cancelQuickModeErrorHandler
            )
        }
    }
}
