/*
 * Converts multiMATIC API payloads for hot water, circulation, ventilation, heating and cooling
 * zones, holiday mode and quick modes into the app's FacilityModule, QuickMode and AwayMode
 * objects. Each module converter reuses the previous module if one is given and mutates it in
 * place; otherwise it builds a new one from the API id. If a sync is pending for that module's id,
 * the converter returns early without applying any API values. Otherwise it overwrites the icon,
 * operation mode, setpoints, visibility and weekly time program. Time programs are built per
 * weekday by three period builders that share one rule: an open period is closed by the next
 * entry's start, and a period still open at the end closes at "24:00". Enum text goes through
 * parseEnum, which logs unknown values and yields null instead of throwing.
 */
package com.elvafen.remotecontrol.api.converter

import android.util.Log

import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.api.model.ApiTimeProgramModeEntry
import com.elvafen.remotecontrol.api.model.ApiTimeProgramSettingEntry
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticDHW
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticHolidayMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticQuickMode
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticVentilation
import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticZone
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.enums.systemcontrol.ActiveZoneFunction
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.AwayMode
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.QuickVeto
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.utils.DateTimeUtils
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.api.services.ModuleIdRegexes

import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

object MultiMaticConverter : BaseConverter() {
    private val TAG = LogTags.getTag(this)

    /**
     * Hands BaseConverter this object's log tag, which LogTags derives once from the object
     * itself.
     */
    override val tag: String
        get() = TAG

    /**
     * Uppercases the API text (after removing [prefix], if given) and maps it onto [T];
     * unknown values are logged and give null.
     */
    private inline fun <reified T : Enum<T>> String.parseEnum(path: String, prefix: String? = null): T? =
        try {
            // removePrefix only strips text that really starts with the prefix, so "QM_AWAY"
            // becomes "AWAY" and unprefixed text passes unchanged. Uppercasing lets "auto" look up
            // the constant named AUTO.
            enumValueOf<T>((prefix?.let { removePrefix(it) } ?: this).uppercase())
        } catch (e: IllegalArgumentException) {
            // enumValueOf throws IllegalArgumentException when no constant matches; catching it
            // means one unexpected API value only nulls that field and does not abort the whole
            // module conversion.
            Log.e("ParseEnumExtension", "could not parse enum: $this as type ${T::class.simpleName} in path $path", e)
            null
        }

    // Each period ends where the next entry starts; a period still open at the end runs until midnight.
    private fun convertSettingTimePeriods(list: List<ApiTimeProgramSettingEntry>): MutableList<TimePeriod> {
        // Example trace with entries 06:00 ON, 08:00 OFF, 17:00 ON: the first entry opens 06:00,
        // the OFF entry closes it at 08:00 and adds nothing, and 17:00 opens again and is closed
        // with 24:00 after the loop. The result is 06:00–08:00 and 17:00–24:00; an empty list
        // gives an empty result.
        val periods = mutableListOf<TimePeriod>()
        for (entry in list) {
            val last = periods.lastOrNull()
            // Closing runs before the setting check, so any entry, including OFF, ends the open
            // period. A second consecutive ON entry closes the first one at its own start and
            // opens a fresh period.
            if (last != null && last.endTime == null) {
                last.endTime = entry.startTime
            }
            if (entry.setting == "ON") {
                // An ON entry without a start time is skipped, but it has already closed the
                // previous period with its null start, which leaves that period open for the next
                // entry or for midnight.
                val startTime = entry.startTime ?: continue
                periods.add(TimePeriod(startTime = startTime, mode = OperationMode.ON))
            }
        }
        val last = periods.lastOrNull()
        if (last != null && last.endTime == null) {
            last.endTime = "24:00"
        }
        return periods
    }

    // Each period ends where the next entry starts; a period still open at the end runs until midnight.
    private fun convertModeTimePeriods(list: List<ApiTimeProgramModeEntry>): MutableList<TimePeriod> {
        // Same algorithm as convertSettingTimePeriods, but reads the entry's mode field instead of
        // setting, which is the shape the hot-water time program uses.
        val periods = mutableListOf<TimePeriod>()
        for (entry in list) {
            val last = periods.lastOrNull()
            if (last != null && last.endTime == null) {
                last.endTime = entry.startTime
            }
            if (entry.mode == "ON") {
                val startTime = entry.startTime ?: continue
                periods.add(TimePeriod(startTime = startTime, mode = OperationMode.ON))
            }
        }
        val last = periods.lastOrNull()
        if (last != null && last.endTime == null) {
            last.endTime = "24:00"
        }
        return periods
    }

    // Periods start at "DAY" or "ON" entries and end where the next entry starts, at the latest at midnight.
    fun convertZoneTimePeriods(timeProgramEntries: List<ApiTimeProgramSettingEntry>): MutableList<TimePeriod> {
        // Example trace with entries 05:30 DAY, 22:00 NIGHT: 05:30 opens a period, and the NIGHT
        // entry closes it at 22:00 and is skipped, giving 05:30–22:00. The periods get no explicit
        // mode, unlike the two helpers above. Both zones and the ventilation fan use this builder.
        val periods = mutableListOf<TimePeriod>()
        for (entry in timeProgramEntries) {
            val last = periods.lastOrNull()
            if (last != null && last.endTime == null) {
                last.endTime = entry.startTime
            }
            if (entry.setting != "DAY" && entry.setting != "ON") {
                continue
            }
            val startTime = entry.startTime ?: continue
            periods.add(TimePeriod(startTime = startTime))
        }
        val last = periods.lastOrNull()
        if (last != null && last.endTime == null) {
            last.endTime = "24:00"
        }
        return periods
    }

    @Throws(RequiredAttributeMissingException::class, InvalidEnumValueException::class)
    fun convertCirculation(
        facility: Facility?,
        previousModule: FacilityModule?,
        dhw: ApiMultiMaticDHW,
        syncStates: List<ApiSyncState>,
    ): FacilityModule {
        // The API id is needed only when no previous module exists; if it is missing,
        // RequiredAttributeMissingException names the path. A reused module keeps its id and type.
        val new = previousModule ?: FacilityModule(
            id = dhw._id ?: throw RequiredAttributeMissingException("dhw._id"),
            type = FacilityModuleType.CIRCULATION
        )
        // With a sync pending for the circulation state of this id, the module is returned as it
        // was; a freshly created one then carries only id and type.
        if (ConverterUtils.isSyncPending(syncStates, ModuleIdRegexes.circulationStateRegex(new.id))) return new
        new.iconId = IconId.CIRCULATION

        // An unknown or absent mode sets operationMode to null, overwriting any earlier value.
        new.operationMode = dhw.circulation?.configuration?.operationMode
            ?.parseEnum<OperationMode>("dhw.circulation.configuration.operation_mode")

        // A missing time program sets timeProgram to null, and a missing weekday becomes an empty
        // list. The sync state of the previous time program is carried over so a reconversion
        // keeps it.
        new.timeProgram = dhw.circulation?.timeprogram?.let {
            TimeProgram(
                type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
                dayTimePrograms = mutableMapOf(
                    "monday" to convertSettingTimePeriods(it.monday.orEmpty()),
                    "tuesday" to convertSettingTimePeriods(it.tuesday.orEmpty()),
                    "wednesday" to convertSettingTimePeriods(it.wednesday.orEmpty()),
                    "thursday" to convertSettingTimePeriods(it.thursday.orEmpty()),
                    "friday" to convertSettingTimePeriods(it.friday.orEmpty()),
                    "saturday" to convertSettingTimePeriods(it.saturday.orEmpty()),
                    "sunday" to convertSettingTimePeriods(it.sunday.orEmpty()),
                ),
                daySetpoint = null,
                setbackSetpoint = null,
                maxTimePeriodsPerDay = 3,
                syncState = previousModule?.timeProgram?.syncState
            )
        }

        // Hidden unless the facility explicitly reports circulation available; a null facility or
        // a null flag also hides it.
        new.isHidden = facility?.isCirculationAvailable != true
        return new
    }

    @Throws(RequiredAttributeMissingException::class, InvalidEnumValueException::class)
    fun convertHotwater(
        facility: Facility?,
        previousModule: FacilityModule?,
        dhw: ApiMultiMaticDHW,
        syncStates: List<ApiSyncState>,
    ): FacilityModule {
        val new = previousModule ?: FacilityModule(
            id = dhw._id ?: throw RequiredAttributeMissingException("dhw._id"),
            type = FacilityModuleType.DHW
        )
        if (ConverterUtils.isSyncPending(syncStates, ModuleIdRegexes.dhwStateRegex(new.id))) return new
        new.iconId = IconId.HOTWATER

        // The hot-water configuration exposes operation_mode, while circulation reads
        // operationMode; the parse path names match the fields read.
        new.operationMode = dhw.hotwater?.configuration?.operation_mode
            ?.parseEnum<OperationMode>("dhw.hotwater.configuration.operation_mode")
        new.daySetPoint = dhw.hotwater?.configuration?.temperature_setpoint
        // The time program reuses the hot-water setpoint just stored as its day setpoint, so that
        // assignment has to come first.
        new.timeProgram = dhw.hotwater?.timeprogram?.let {
            TimeProgram(
                type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
                dayTimePrograms = mutableMapOf(
                    "monday" to convertModeTimePeriods(it.monday.orEmpty()),
                    "tuesday" to convertModeTimePeriods(it.tuesday.orEmpty()),
                    "wednesday" to convertModeTimePeriods(it.wednesday.orEmpty()),
                    "thursday" to convertModeTimePeriods(it.thursday.orEmpty()),
                    "friday" to convertModeTimePeriods(it.friday.orEmpty()),
                    "saturday" to convertModeTimePeriods(it.saturday.orEmpty()),
                    "sunday" to convertModeTimePeriods(it.sunday.orEmpty()),
                ),
                daySetpoint = new.daySetPoint,
                setbackSetpoint = null,
                maxTimePeriodsPerDay = 3,
                syncState = previousModule?.timeProgram?.syncState
            )
        }

        // Same rule as circulation: visible only when the facility explicitly reports hot water
        // available.
        new.isHidden = facility?.isDhwAvailable != true

        return new
    }

    fun ventilationToFacilityModule(
        previousModule: FacilityModule?,
        ventilation: ApiMultiMaticVentilation,
        syncStates: List<ApiSyncState>,
    ): FacilityModule {
        // This converter takes no facility, so it never touches isHidden; a reused module keeps
        // its earlier visibility.
        val new = previousModule ?: FacilityModule(
            id = ventilation._id ?: throw RequiredAttributeMissingException("ventilation._id"),
            type = FacilityModuleType.VENTILATION
        )
        if (ConverterUtils.isSyncPending(syncStates, ModuleIdRegexes.ventilationStateRegex(new.id))) return new

        new.iconId = IconId.VENTILATION

        new.operationMode = ventilation.fan?.configuration?.operation_mode
            ?.parseEnum<OperationMode>("ventilation.fan.configuration.operation_mode")

        // Day and night fan levels are stored as the module's day and setback setpoints, and the
        // time program below copies both.
        new.daySetPoint = ventilation.fan?.configuration?.day_level
        new.setbackSetPoint = ventilation.fan?.configuration?.night_level

        new.timeProgram = ventilation.fan?.timeprogram?.let {
            // Fan periods are built with the zone builder, so "DAY" and "ON" entries both open a
            // period.
            val convertTimePeriods = ::convertZoneTimePeriods
            TimeProgram(
                type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
                dayTimePrograms = mutableMapOf(
                    "monday" to convertTimePeriods(it.monday.orEmpty()),
                    "tuesday" to convertTimePeriods(it.tuesday.orEmpty()),
                    "wednesday" to convertTimePeriods(it.wednesday.orEmpty()),
                    "thursday" to convertTimePeriods(it.thursday.orEmpty()),
                    "friday" to convertTimePeriods(it.friday.orEmpty()),
                    "saturday" to convertTimePeriods(it.saturday.orEmpty()),
                    "sunday" to convertTimePeriods(it.sunday.orEmpty()),
                ),
                daySetpoint = new.daySetPoint,
                setbackSetpoint = new.setbackSetPoint,
                maxTimePeriodsPerDay = 3,
                syncState = previousModule?.timeProgram?.syncState
            )
        }

        return new
    }

    @Throws(RequiredAttributeMissingException::class, InvalidEnumValueException::class)
    fun convertZone(
        facility: Facility?,
        previousModule: FacilityModule?,
        zone: ApiMultiMaticZone,
        zoneType: FacilityModuleType,
        syncStates: List<ApiSyncState>,
    ): FacilityModule {
        // Any other module type fails with IllegalStateException before anything is read or
        // created.
        check(zoneType == FacilityModuleType.MULTIMATIC_HEATING_ZONE || zoneType == FacilityModuleType.MULTIMATIC_COOLING_ZONE) {
            "wrong zone type for conversion"
        }

        val new = previousModule ?: FacilityModule(
            id = zone._id ?: throw RequiredAttributeMissingException("multiMATIC_Zone.id"),
            type = zoneType,
        )

        if (
            ConverterUtils.isSyncPending(
                syncStates = syncStates,
                regex = when {
                    // The pending-sync regex is chosen from the module's stored type, while the
                    // fields below are chosen from zoneType; for a new module both are the same.
                    new.type == FacilityModuleType.MULTIMATIC_HEATING_ZONE -> ModuleIdRegexes.heatingZoneStateRegex(new.id)
                    else -> ModuleIdRegexes.coolingZoneStateRegex(new.id)
                }
            )
        ) return new

        new.operationMode = when {
            zoneType == FacilityModuleType.MULTIMATIC_HEATING_ZONE -> zone.heating?.configuration?.mode
                ?.parseEnum<OperationMode>("zone.heating.configuration.mode")
            else -> zone.cooling?.configuration?.mode
                ?.parseEnum<OperationMode>("zone.cooling.configuration.mode")
        }

        // Cooling zones take the day setpoint from the cooling configuration and heating zones
        // from the heating configuration. Only heating has a setback temperature; cooling zones
        // get null.
        if (new.type == FacilityModuleType.MULTIMATIC_COOLING_ZONE) {
            new.daySetPoint = zone.cooling?.configuration?.setpoint_temperature
        }
        if (zoneType == FacilityModuleType.MULTIMATIC_HEATING_ZONE) {
            new.daySetPoint = zone.heating?.configuration?.setpoint_temperature
        }
        new.setbackSetPoint = if (zoneType == FacilityModuleType.MULTIMATIC_HEATING_ZONE) {
            zone.heating?.configuration?.setback_temperature
        } else null

        // The measured temperature and name come from the zone-wide configuration, whichever
        // function is being converted.
        new.measuredTemperature = zone.configuration?.inside_temperature

        new.activeZoneFunction =
            zone.configuration?.active_function
                ?.parseEnum<ActiveZoneFunction>("multiMATIC_Zone.configuration.active_function")

        new.name = zone.configuration?.name?.trim()
        new.isEcoMode = facility?.isEcoMode == true

        // Visible only if enabled is not false and the zone is not controlled by "RBR". A cooling
        // zone also needs active function COOLING, and a heating zone must not be COOLING.
        // Example: active_function "cooling" shows the cooling module and hides the heating one; a
        // null function hides the cooling module only.
        new.isHidden = !((zone.configuration?.enabled != false
                && zone.currently_controlled_by?.name != "RBR")
                && (zoneType != FacilityModuleType.MULTIMATIC_COOLING_ZONE || new.activeZoneFunction == ActiveZoneFunction.COOLING)
                && (zoneType != FacilityModuleType.MULTIMATIC_HEATING_ZONE || new.activeZoneFunction != ActiveZoneFunction.COOLING))

        // The facility is passed so a quick-mode duration can be counted from the facility's own
        // clock.
        new.quickMode =
            convertQuickMode(facility, zone.configuration?.quickmode)
        // A quick veto counts only when active is exactly true; it keeps only the setpoint
        // temperature.
        val quickVeto = zone.configuration?.quick_veto?.let {
            if (it.active == true) QuickVeto(null, it.setpoint_temperature) else null
        }
        // The generic QUICK_VETO quick mode is replaced by the zone's QuickVeto object, or by null
        // when no active veto exists.
        if (new.quickMode?.quickMode == QuickModeValue.QUICK_VETO) {
            //only overwrite the quick veto, if it's currently active, remove it, if not active
            new.quickMode = quickVeto
        }

        // The heating and cooling branches differ only in which time program they read. Setpoints
        // come from the values stored above, so those assignments must run first.
        new.timeProgram = when {
            zoneType == FacilityModuleType.MULTIMATIC_HEATING_ZONE -> {
                zone.heating?.timeprogram?.let {
                    TimeProgram(
                        type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
                        dayTimePrograms = mutableMapOf(
                            "monday" to convertZoneTimePeriods(it.monday.orEmpty()),
                            "tuesday" to convertZoneTimePeriods(it.tuesday.orEmpty()),
                            "wednesday" to convertZoneTimePeriods(it.wednesday.orEmpty()),
                            "thursday" to convertZoneTimePeriods(it.thursday.orEmpty()),
                            "friday" to convertZoneTimePeriods(it.friday.orEmpty()),
                            "saturday" to convertZoneTimePeriods(it.saturday.orEmpty()),
                            "sunday" to convertZoneTimePeriods(it.sunday.orEmpty()),
                        ),
                        daySetpoint = new.daySetPoint,
                        setbackSetpoint = new.setbackSetPoint,
                        maxTimePeriodsPerDay = 3,
                        syncState = previousModule?.timeProgram?.syncState
                    )
                }
            }
            else -> {
                zone.cooling?.timeprogram?.let {
                    TimeProgram(
                        type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
                        dayTimePrograms = mutableMapOf(
                            "monday" to convertZoneTimePeriods(it.monday.orEmpty()),
                            "tuesday" to convertZoneTimePeriods(it.tuesday.orEmpty()),
                            "wednesday" to convertZoneTimePeriods(it.wednesday.orEmpty()),
                            "thursday" to convertZoneTimePeriods(it.thursday.orEmpty()),
                            "friday" to convertZoneTimePeriods(it.friday.orEmpty()),
                            "saturday" to convertZoneTimePeriods(it.saturday.orEmpty()),
                            "sunday" to convertZoneTimePeriods(it.sunday.orEmpty()),
                        ),
                        daySetpoint = new.daySetPoint,
                        setbackSetpoint = new.setbackSetPoint,
                        maxTimePeriodsPerDay = 3,
                        syncState = previousModule?.timeProgram?.syncState
                    )
                }
            }
        }

        return new
    }

    fun convertHolidayMode(api: ApiMultiMaticHolidayMode?): QuickMode? {
        // Only active == false discards the payload; a null active flag is treated as active.
        return api?.takeIf { it.active != false }?.let {
            val startLocalDate = DateTimeUtils.parseDate(it.start_date)

            // The holiday spans from the start date at 00:00 to the end date at 23:59:59, so the
            // whole last day is included. An unparsable date yields a null bound rather than an
            // error.
            val startDate = startLocalDate?.atStartOfDay()
            val endDate = DateTimeUtils.parseDate(it.end_date)?.atStartOfDay()
                ?.plusHours(23)?.plusMinutes(59)?.plusSeconds(59)

            AwayMode(startDate, endDate, it.temperature_setpoint)
        }
    }

    fun convertQuickMode(
        facility: Facility?,
        quickMode: ApiMultiMaticQuickMode?,
    ): QuickMode? {
        // "QM_HOLIDAY" is rewritten to "QM_AWAY" before parsing, so after prefix stripping it
        // resolves as AWAY; other text like "QM_QUICK_VETO" becomes "QUICK_VETO".
        val apiQuickModeText =
            if (quickMode?.quickmode == "QM_HOLIDAY") "QM_AWAY" else quickMode?.quickmode
        return apiQuickModeText
            ?.parseEnum<QuickModeValue>("zone.configuration.quickmode.quickmode", prefix = "QM_")
            ?.let {
                var endTime: LocalDateTime? = null
                // A null or non-positive duration leaves endTime null. Without a facility
                // controller time, the device's current time is used as the starting date.
                quickMode?.duration?.toInt()?.let { duration ->
                    if (duration > 0) {
                        val currentFacilityTime =
                            facility?.systemControlStatus?.systemControllerTime ?: LocalDateTime.now()
                        // the quick mode ends at midnight, the given number of days after the facility's current date
                        endTime = LocalDateTime.of(
                            currentFacilityTime.toLocalDate().plusDays(duration.toLong()),
                            LocalTime.MIDNIGHT
                        )
                    }
                }

                QuickMode(it, null, endTime, null)
            }
    }
}
