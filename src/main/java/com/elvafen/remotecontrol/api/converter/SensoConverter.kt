/*
 * Turns the zone, ventilation and hot-water parts of a system-control response into FacilityModule
 * app models, reusing a module passed in or else creating one. Each module converter runs in the
 * same order. It builds or reuses the module, then checks the sync states against a regex for that
 * module's id and returns the module unchanged while a change is pending. Otherwise it overwrites
 * the fields from the API object, ending with quick mode, away mode and a seven-day TimeProgram.
 * Enum strings are uppercased for valueOf, and unknown values are logged and become null instead
 * of failing the conversion.
 */
package com.elvafen.remotecontrol.api.converter

import android.util.Log

import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.api.model.ApiTliTimeprogramObject
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiSystemcontrolStatus
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliConfigurationAway
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliConfigurationManualCooling
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliDhw
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliVentilation
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZone
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliZonesIDConfigurationQuickVeto
import com.elvafen.remotecontrol.api.services.ModuleIdRegexes
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.enums.systemcontrol.ActiveZoneFunction
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.SystemControlStatus
import com.elvafen.remotecontrol.model.app.TliManualCooling
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.utils.DateTimeUtils
import com.elvafen.remotecontrol.utils.LogTags

import org.threeten.bp.LocalDateTime

/**
 * Its only field is a log tag, so each function's result depends only on its arguments; the module
 * converters write into the FacilityModule they are given and return that same instance.
 */
internal object SensoConverter : BaseConverter() {
    private val TAG = LogTags.getTag(this)

    /**
     * Hands the cached TAG to BaseConverter through its abstract tag property.
     */
    override val tag: String
        get() = TAG

    /**
     * Writes a heating or cooling zone into a FacilityModule: heating reads zone.heating and
     * cooling reads zone.cooling, while both read the shared zone.configuration.
     */
    @Throws(RequiredAttributeMissingException::class, InvalidEnumValueException::class)
    fun toZoneModule(
        module: FacilityModule?,
        zone: ApiTliZone,
        zoneType: FacilityModuleType,
        syncStates: List<ApiSyncState>
    ): FacilityModule {
        // Only the two zone types are accepted; any other type throws IllegalStateException before
        // the id is even read.
        if (zoneType != FacilityModuleType.SENSO_HEATING_ZONE && zoneType != FacilityModuleType.SENSO_COOLING_ZONE) {
            throw IllegalStateException("wrong zone type for conversion")
        }

        // A passed-in module keeps its own id and type, and zone._id is not checked. A new module
        // takes zone._id, and a null id throws RequiredAttributeMissingException.
        val facilityModule = module ?: FacilityModule(
            id = zone._id ?: throw RequiredAttributeMissingException("zone.id"),
            type = zoneType
        )

        // The regex is chosen from the module's stored type, not from zoneType, so for a reused
        // module the two can differ.
        val modulePrefixRegex = if (facilityModule.type == FacilityModuleType.SENSO_HEATING_ZONE) {
            ModuleIdRegexes.heatingZoneStateRegex(facilityModule.id)
        } else {
            ModuleIdRegexes.coolingZoneStateRegex(facilityModule.id)
        }

        // While a matching sync is pending, the caller gets the module exactly as it was; a
        // freshly created one then carries only its id and type.
        if (ConverterUtils.isSyncPending(syncStates, modulePrefixRegex)) {
            // Return current module config if there are changes that need to be applied
            return facilityModule
        }

        // For a reused module this assigns its own value back. For a new module it stores null.
        facilityModule.syncState = module?.syncState

        // An absent path or an unparsable value both give null, which replaces any earlier mode.
        // For example, "on" becomes "ON" and maps to OperationMode.ON.
        facilityModule.operationMode =
            if (zoneType == FacilityModuleType.SENSO_HEATING_ZONE) {
                zone.heating?.configuration?.operation_mode?.let { value ->
                    try {
                        OperationMode.valueOf(value.uppercase())
                    } catch (e: IllegalArgumentException) {
                        Log.e(
                            "ParseEnumExtension",
                            "could not parse enum: $value as type ${OperationMode::class.simpleName} in path zone.heating.configuration.mode",
                            e
                        )
                        null
                    }
                }
            } else {
                zone.cooling?.configuration?.operation_mode?.let { value ->
                    try {
                        OperationMode.valueOf(value.uppercase())
                    } catch (e: IllegalArgumentException) {
                        Log.e(
                            "ParseEnumExtension",
                            "could not parse enum: $value as type ${OperationMode::class.simpleName} in path zone.cooling.configuration.mode",
                            e
                        )
                        null
                    }
                }
            }

        // Heating and cooling keep the manual setpoint under different API field names.
        facilityModule.manualSetpoint =
            if (zoneType == FacilityModuleType.SENSO_HEATING_ZONE) {
                zone.heating?.configuration?.manual_mode_temperature_setpoint
            } else {
                zone.cooling?.configuration?.manual_mode_cooling_temperature_setpoint
            }

        // Only cooling zones refresh daySetPoint; a reused heating module keeps whatever value it
        // had.
        if (zoneType == FacilityModuleType.SENSO_COOLING_ZONE) {
            facilityModule.daySetPoint = zone.cooling?.configuration?.cooling_temperature_setpoint
        }

        // Only heating zones refresh setbackSetPoint. The heating time program below copies this
        // value.
        if (zoneType == FacilityModuleType.SENSO_HEATING_ZONE) {
            facilityModule.setbackSetPoint =
                zone.heating?.configuration?.setback_temperature_setpoint
        }

        // The temperature, function, name, humidity and flags below come from the configuration
        // block shared by both zone types.
        facilityModule.measuredTemperature = zone.configuration?.inside_temperature

        // This parse happens before isHidden, which reads the parsed value.
        facilityModule.activeZoneFunction = zone.configuration?.active_function?.let { value ->
            try {
                ActiveZoneFunction.valueOf(value.uppercase())
            } catch (e: IllegalArgumentException) {
                Log.e(
                    "ParseEnumExtension",
                    "could not parse enum: $value as type ${ActiveZoneFunction::class.simpleName} in path zone.configuration.active_function",
                    e
                )
                null
            }
        }

        // Surrounding whitespace is removed, so " Living " is stored as "Living"; a null name
        // stays null.
        facilityModule.name = zone.configuration?.name?.trim()

        facilityModule.humidity = zone.configuration?.humidity?.toFloat()

        // A zone is hidden when enabled is explicitly false (a null does not hide it) or when
        // currently_controlled_by equals "RBR". Otherwise, a zone whose function is COOLING shows
        // only as the cooling module, and any other function, null included, shows only as the
        // heating module.
        facilityModule.isHidden = zone.configuration?.enabled == false ||
                zone.currently_controlled_by == "RBR" ||
                // hide zone if there is no cooling configured for the zone
                (zoneType == FacilityModuleType.SENSO_COOLING_ZONE &&
                        facilityModule.activeZoneFunction != ActiveZoneFunction.COOLING) ||
                // hide zone if there is cooling configured for the zone
                (zoneType == FacilityModuleType.SENSO_HEATING_ZONE &&
                        facilityModule.activeZoneFunction == ActiveZoneFunction.COOLING)

        // A missing eco flag counts as off.
        facilityModule.isEcoMode = zone.configuration?.eco_mode ?: false

        val quickMode = zone.configuration?.current_quickmode
        // Only zones pass the quick-veto block, so only here can a QUICK_VETO mode get an expiry
        // and a veto setpoint.
        facilityModule.quickMode = toQuickMode(
            quickMode,
            zone.configuration?.away,
            zone.configuration?.quick_veto
        )

        // awayMode is built whenever an away block exists, even when current_quickmode is
        // something other than away.
        facilityModule.awayMode = toAwayMode(zone.configuration?.away)

        facilityModule.isManualCoolingActive = zone.configuration?.manual_cooling_active

        // A missing timeprogram sets null, replacing any earlier program, and a missing day
        // becomes an empty list. The program's syncState is taken from the previous program, not
        // from the API. Heating programs carry the setback setpoint with type
        // WINDOWS_WITH_SETPOINT; cooling programs carry the day setpoint with
        // WINDOWS_WITHOUT_SETPOINT. Both allow up to 12 periods a day.
        facilityModule.timeProgram =
            if (zoneType == FacilityModuleType.SENSO_HEATING_ZONE) {
                zone.heating?.timeprogram?.let {
                    TimeProgram(
                        dayTimePrograms = mutableMapOf(
                            "monday" to toSetpointTimePeriods(it.monday ?: emptyList()),
                            "tuesday" to toSetpointTimePeriods(it.tuesday ?: emptyList()),
                            "wednesday" to toSetpointTimePeriods(
                                it.wednesday ?: emptyList()
                            ),
                            "thursday" to toSetpointTimePeriods(it.thursday ?: emptyList()),
                            "friday" to toSetpointTimePeriods(it.friday ?: emptyList()),
                            "saturday" to toSetpointTimePeriods(it.saturday ?: emptyList()),
                            "sunday" to toSetpointTimePeriods(it.sunday ?: emptyList())
                        ),
                        daySetpoint = null,
                        setbackSetpoint = facilityModule.setbackSetPoint,
                        type = TimeProgramType.WINDOWS_WITH_SETPOINT,
                        maxTimePeriodsPerDay = 12,
                        syncState = module?.timeProgram?.syncState
                    )
                }
            } else {
                zone.cooling?.timeprogram?.let {
                    TimeProgram(
                        dayTimePrograms = mutableMapOf(
                            "monday" to toSetpointTimePeriods(it.monday ?: emptyList()),
                            "tuesday" to toSetpointTimePeriods(it.tuesday ?: emptyList()),
                            "wednesday" to toSetpointTimePeriods(
                                it.wednesday ?: emptyList()
                            ),
                            "thursday" to toSetpointTimePeriods(it.thursday ?: emptyList()),
                            "friday" to toSetpointTimePeriods(it.friday ?: emptyList()),
                            "saturday" to toSetpointTimePeriods(it.saturday ?: emptyList()),
                            "sunday" to toSetpointTimePeriods(it.sunday ?: emptyList())
                        ),
                        daySetpoint = facilityModule.daySetPoint,
                        setbackSetpoint = null,
                        type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
                        maxTimePeriodsPerDay = 12,
                        syncState = module?.timeProgram?.syncState
                    )
                }
            }

        return facilityModule
    }

    /**
     * Writes the ventilation block into a module with the fixed id "Control_Ventilation", in the
     * same order as the zone converter.
     */
    fun ventilationToFacilityModule(
        module: FacilityModule?,
        ventilation: ApiTliVentilation,
        syncStates: List<ApiSyncState>
    ): FacilityModule {
        val facilityModule = module ?: FacilityModule(
            id = "Control_Ventilation",
            type = FacilityModuleType.VENTILATION
        )

        // The pending check runs before the icon is set, so a newly created module returned here
        // has no iconId yet.
        if (ConverterUtils.isSyncPending(
                syncStates,
                ModuleIdRegexes.ventilationStateRegex(facilityModule.id)
            )
        ) {
            // Return current module config if there are changes that need to be applied
            return facilityModule
        }
        facilityModule.iconId = IconId.VENTILATION
        facilityModule.syncState = module?.syncState

        facilityModule.operationMode = ventilation.configuration
            ?.operation_mode
            ?.let { value ->
                try {
                    OperationMode.valueOf(value.uppercase())
                } catch (e: IllegalArgumentException) {
                    Log.e(
                        "ParseEnumExtension",
                        "could not parse enum: $value as type ${OperationMode::class.simpleName} in path ventilation.configuration.operation_mode",
                        e
                    )
                    null
                }
            }
        // The maximum day and night levels are stored in the setpoint fields and passed on to the
        // time program below.
        facilityModule.daySetPoint = ventilation.configuration?.max_day_level
        facilityModule.setbackSetPoint = ventilation.configuration?.max_night_level
        val quickMode = ventilation.configuration?.current_quickmode
        // No quick-veto block is passed, so a QUICK_VETO mode here gets null for both its end and
        // its setpoint.
        facilityModule.quickMode = toQuickMode(
            quickMode,
            ventilation.configuration?.away
        )

        facilityModule.awayMode = toAwayMode(ventilation.configuration?.away)
        // Ventilation periods copy start, end and setpoint through convertTliTimePeriods, with up
        // to 12 per day.
        facilityModule.timeProgram = ventilation.timeprogram?.let {
            TimeProgram(
                dayTimePrograms = mutableMapOf(
                    "monday" to convertTliTimePeriods(it.monday ?: emptyList()),
                    "tuesday" to convertTliTimePeriods(it.tuesday ?: emptyList()),
                    "wednesday" to convertTliTimePeriods(it.wednesday ?: emptyList()),
                    "thursday" to convertTliTimePeriods(it.thursday ?: emptyList()),
                    "friday" to convertTliTimePeriods(it.friday ?: emptyList()),
                    "saturday" to convertTliTimePeriods(it.saturday ?: emptyList()),
                    "sunday" to convertTliTimePeriods(it.sunday ?: emptyList())
                ),
                type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
                daySetpoint = facilityModule.daySetPoint,
                setbackSetpoint = facilityModule.setbackSetPoint,
                maxTimePeriodsPerDay = 12,
                syncState = module?.timeProgram?.syncState
            )
        }
        return facilityModule
    }

    /**
     * Writes the hot-water block into a module with the fixed id "Control_DHW". It shares
     * dhw.configuration with toCirculationModule.
     */
    @Throws(RequiredAttributeMissingException::class, InvalidEnumValueException::class)
    fun toDhwModule(
        facility: Facility?,
        module: FacilityModule?,
        dhw: ApiTliDhw,
        syncStates: List<ApiSyncState>
    ): FacilityModule {
        val facilityModule = module ?: FacilityModule(
            id = "Control_DHW",
            type = FacilityModuleType.DHW
        )

        if (ConverterUtils.isSyncPending(
                syncStates, ModuleIdRegexes.dhwStateRegex(facilityModule.id)
            )
        ) {
            // Return current module config if there are changes that need to be applied
            return facilityModule
        }

        // The icon is set only after the pending check, so a new module returned early has none.
        facilityModule.iconId = IconId.HOTWATER

        facilityModule.syncState = module?.syncState

        facilityModule.operationMode =
            dhw.hotwater?.configuration?.operation_mode?.let { value ->
                try {
                    OperationMode.valueOf(value.uppercase())
                } catch (e: IllegalArgumentException) {
                    Log.e(
                        "ParseEnumExtension",
                        "could not parse enum: $value as type ${OperationMode::class.simpleName} in path dhw.hotwater.configuration.operation_mode",
                        e
                    )
                    null
                }
            }
        // The hot-water temperature setpoint becomes daySetPoint, which the time program below
        // repeats.
        facilityModule.daySetPoint =
            dhw.hotwater?.configuration?.hotwater_temperature_setpoint

        // DHW and circulation read the same current_quickmode and away block, so after a refresh
        // both modules show the same quick mode.
        val quickMode = dhw.configuration?.current_quickmode
        facilityModule.quickMode = toQuickMode(
            quickMode,
            dhw.configuration?.away
        )

        facilityModule.awayMode = toAwayMode(dhw.configuration?.away)

        // A null hotwater or null timeprogram leaves timeProgram null. This program allows at most
        // 3 periods a day, against 12 for zones and ventilation.
        facilityModule.timeProgram = dhw.hotwater?.let { hotwaterSchedule ->
            hotwaterSchedule.timeprogram?.let { timeProgramSchedule ->
                TimeProgram(
                    dayTimePrograms = mutableMapOf(
                        "monday" to convertTliTimePeriods(
                            timeProgramSchedule.monday ?: emptyList()
                        ),
                        "tuesday" to convertTliTimePeriods(
                            timeProgramSchedule.tuesday ?: emptyList()
                        ),
                        "wednesday" to convertTliTimePeriods(
                            timeProgramSchedule.wednesday ?: emptyList()
                        ),
                        "thursday" to convertTliTimePeriods(
                            timeProgramSchedule.thursday ?: emptyList()
                        ),
                        "friday" to convertTliTimePeriods(
                            timeProgramSchedule.friday ?: emptyList()
                        ),
                        "saturday" to convertTliTimePeriods(
                            timeProgramSchedule.saturday ?: emptyList()
                        ),
                        "sunday" to convertTliTimePeriods(
                            timeProgramSchedule.sunday ?: emptyList()
                        )
                    ),
                    type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
                    daySetpoint = facilityModule.daySetPoint,
                    setbackSetpoint = null,
                    maxTimePeriodsPerDay = 3,
                    syncState = module?.timeProgram?.syncState
                )
            }
        }

        // Visibility is set only after a refresh that is not pending. A null facility, or a null
        // isDhwAvailable, hides the module.
        facilityModule.isHidden = !(facility?.isDhwAvailable ?: false)

        return facilityModule
    }

    /**
     * Writes the circulation part of the hot-water block into a module with the fixed id
     * "Control_Circulation". It has no setpoints and uses ON-mode periods.
     */
    @Throws(RequiredAttributeMissingException::class, InvalidEnumValueException::class)
    fun toCirculationModule(
        facility: Facility?,
        module: FacilityModule?,
        dhw: ApiTliDhw,
        syncStates: List<ApiSyncState>
    ): FacilityModule {
        val facilityModule = module ?: FacilityModule(
            id = "Control_Circulation",
            type = FacilityModuleType.CIRCULATION
        )
        if (ConverterUtils.isSyncPending(
                syncStates, ModuleIdRegexes.circulationStateRegex(facilityModule.id)
            )
        ) {
            // Return current module config if there are changes that need to be applied
            return facilityModule
        }
        facilityModule.iconId = IconId.CIRCULATION
        facilityModule.syncState = module?.syncState

        // This reads dhw.circulation, while quick mode and away below read the configuration block
        // shared with DHW.
        facilityModule.operationMode =
            dhw.circulation?.configuration?.operation_mode?.let { value ->
                try {
                    OperationMode.valueOf(value.uppercase())
                } catch (e: IllegalArgumentException) {
                    Log.e(
                        "ParseEnumExtension",
                        "could not parse enum: $value as type ${OperationMode::class.simpleName} in path dhw.circulation.configuration.operation_mode",
                        e
                    )
                    null
                }
            }

        val quickMode = dhw.configuration?.current_quickmode
        facilityModule.quickMode = toQuickMode(
            quickMode,
            dhw.configuration?.away
        )

        facilityModule.awayMode = toAwayMode(dhw.configuration?.away)

        // Every period is marked ON with no setpoint, and neither program setpoint is set; at most
        // 3 periods a day.
        facilityModule.timeProgram = dhw.circulation?.timeprogram?.let { timeProgramSchedule ->
            TimeProgram(
                dayTimePrograms = mutableMapOf(
                    "monday" to toOnTimePeriods(timeProgramSchedule.monday ?: emptyList()),
                    "tuesday" to toOnTimePeriods(timeProgramSchedule.tuesday ?: emptyList()),
                    "wednesday" to toOnTimePeriods(timeProgramSchedule.wednesday ?: emptyList()),
                    "thursday" to toOnTimePeriods(timeProgramSchedule.thursday ?: emptyList()),
                    "friday" to toOnTimePeriods(timeProgramSchedule.friday ?: emptyList()),
                    "saturday" to toOnTimePeriods(timeProgramSchedule.saturday ?: emptyList()),
                    "sunday" to toOnTimePeriods(timeProgramSchedule.sunday ?: emptyList())
                ),
                type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
                daySetpoint = null,
                setbackSetpoint = null,
                maxTimePeriodsPerDay = 3,
                syncState = module?.timeProgram?.syncState
            )
        }

        // As with DHW, a null facility or a null flag hides the module.
        facilityModule.isHidden = !(facility?.isCirculationAvailable ?: false)

        return facilityModule
    }

    //region conversions

    /** The controller's date-time and the outside temperature; a date-time that can't be read is null. */
    fun toSystemControlStatus(status: ApiSystemcontrolStatus) =
        SystemControlStatus(DateTimeUtils.parseDateTime(status.datetime), status.outside_temperature)

    /**
     * Used for heating and cooling zone schedules. A null start becomes "00:01", while end and
     * setpoint are copied even when null. For example, {start null, end "06:00", setpoint 21.5}
     * gives TimePeriod("00:01", "06:00", 21.5).
     */
    private fun toSetpointTimePeriods(timeProgramObjects: List<ApiTliTimeprogramObject>): MutableList<TimePeriod> =
        timeProgramObjects.mapTo(mutableListOf<TimePeriod>()) {
            TimePeriod(
                startTime = it.start_time ?: "00:01",
                endTime = it.end_time,
                setpoint = it.setpoint
            )
        }

    /**
     * Used only for circulation. Each entry gets the same "00:01" start default and mode ON, and
     * any setpoint in the API object is dropped.
     */
    private fun toOnTimePeriods(timeProgramObjects: List<ApiTliTimeprogramObject>) =
        timeProgramObjects.map<ApiTliTimeprogramObject, TimePeriod> {
            TimePeriod(
                startTime = it.start_time ?: "00:01",
                endTime = it.end_time,
                mode = OperationMode.ON
            )
        }.toMutableList()

    /**
     * Used by the ventilation and hot-water schedules.
     */
    private fun convertTliTimePeriods(timeProgramObjects: List<ApiTliTimeprogramObject>): MutableList<TimePeriod> =
        timeProgramObjects.map<ApiTliTimeprogramObject, TimePeriod> {
            // This is the same mapping as toSetpointTimePeriods.
            TimePeriod(
                startTime = it.start_time ?: "00:01",
                endTime = it.end_time,
                setpoint = it.setpoint
            )
        }.toMutableList()
    //endregion

    fun toManualCoolingMode(
        cooling: ApiTliConfigurationManualCooling?,
        deviceTime: LocalDateTime?
    ): QuickMode? {
        // Gives a TliManualCooling only when cooling, both parsed dates and deviceTime are all
        // non-null and the device time lies between start and end, both ends included. For
        // example, with start 10:00 and end 12:00, a device time of 12:00 returns a mode and 12:01
        // returns null.
        if (cooling != null) {
            val startDate = DateTimeUtils.parseDateTime(cooling.start_date)
            val endDate = DateTimeUtils.parseDateTime(cooling.end_date)
            if (startDate != null && endDate != null) {
                if (deviceTime != null) {
                    if (!endDate.isBefore(deviceTime) && !startDate.isAfter(
                            deviceTime
                        )
                    ) {
                        return TliManualCooling(
                            start = startDate,
                            end = endDate
                        )
                    }
                }
            }
        }
        return null
    }

    //region conversions

    private fun toAwayMode(away: ApiTliConfigurationAway?) = away?.run {
        // Always uses QuickModeValue.AWAY, and the start and end are parsed with
        // ConverterUtils.dateTimeFormatter. Text that does not match the formatter makes
        // LocalDateTime.parse throw DateTimeParseException, which none of these converters catch.
        QuickMode(
            quickMode = QuickModeValue.AWAY,
            start = start_datetime?.let {
                LocalDateTime.parse(
                    it,
                    ConverterUtils.dateTimeFormatter
                )
            },
            end = end_datetime?.let {
                LocalDateTime.parse(
                    it,
                    ConverterUtils.dateTimeFormatter
                )
            },
            setpoint = temperature_setpoint
        )
    }

    /**
     * Builds a QuickMode from the active quick-mode string. The away block and quickVeto supply
     * dates and a setpoint depending on which mode is active.
     */
    private fun toQuickMode(
        quickMode: String?,
        away: ApiTliConfigurationAway?,
        quickVeto: ApiTliZonesIDConfigurationQuickVeto? = null
    ): QuickMode? {
        // The string is uppercased before valueOf, so "quick_veto" maps to QUICK_VETO. An unknown
        // value is logged and gives null, which makes the whole result null.
        val quickModeValue = quickMode?.let { value ->
            try {
                try {
                    QuickModeValue.valueOf(
                        value.uppercase()
                    )
                } catch (e: IllegalArgumentException) {
                    Log.e(
                        "ParseEnumExtension",
                        "could not parse enum: $value as type ${QuickModeValue::class.simpleName} in path ",
                        e
                    )
                    null
                }
            } catch (e: InvalidEnumValueException) {
                null
            }
        }

        // Only AWAY gets a start, from the away block. AWAY takes its end from the away block,
        // QUICK_VETO from expires_at, and every other mode gets a null end. The setpoint comes
        // from away for AWAY and from quickVeto for all other modes. For example, "quick_veto"
        // with a 22.0 veto setpoint gives QuickMode(QUICK_VETO, start null, end = parsed expiry,
        // setpoint 22.0).
        return quickModeValue?.let { value ->
            QuickMode(
                quickMode = value,
                start = if (value == QuickModeValue.AWAY) {
                    away?.start_datetime?.let {
                        LocalDateTime.parse(
                            it,
                            ConverterUtils.dateTimeFormatter
                        )
                    }
                } else {
                    null
                },
                end = when (value) {
                    QuickModeValue.AWAY -> {
                        away?.end_datetime?.let {
                            LocalDateTime.parse(
                                it,
                                ConverterUtils.dateTimeFormatter
                            )
                        }
                    }
                    QuickModeValue.QUICK_VETO -> {
                        quickVeto?.expires_at?.let {
                            LocalDateTime.parse(
                                it,
                                ConverterUtils.dateTimeFormatter
                            )
                        }
                    }
                    else -> null
                },
                setpoint = if (value == QuickModeValue.AWAY) {
                    away?.temperature_setpoint
                } else {
                    quickVeto?.temperature_setpoint
                }
            )
        }
    }
    //endregion
}
