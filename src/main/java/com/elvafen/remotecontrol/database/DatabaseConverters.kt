/*
 * Maps the app's enums, date-times and structured values to and from text so Room can store them
 * in string columns. Each @TypeConverter pair must stay inverse. Enums are written by name and
 * read back through parseEnum. Date-times use the shared AppDatabase.isoFormatter in both
 * directions. Objects and lists go through the application's Gson instance as JSON. Nullable
 * converters pass null through unchanged, while the list converters take and return non-null
 * values.
 */
package com.elvafen.remotecontrol.database

import android.util.Log

import androidx.room.TypeConverter

import com.elvafen.android.mobildialog3.ui.setup.guide.GuideType
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.api.converter.InvalidEnumValueException
import com.elvafen.remotecontrol.enums.Capability
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.enums.ReportEnergyType
import com.elvafen.remotecontrol.enums.ReportFunctionType
import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.enums.ReportValueType
import com.elvafen.remotecontrol.enums.SupportedBrand
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.systemcontrol.ActiveZoneFunction
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.HvacMessageType
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.model.app.TimeProgram

import java.util.ArrayList
import java.util.Locale

import org.threeten.bp.LocalDateTime

/**
 * Holds no state; every method depends only on its argument and on the shared formatter and Gson
 * instance.
 */
class DatabaseConverters {

    /**
     * Stores the constant's name, so renaming an enum constant leaves existing rows unreadable:
     * parseEnum then logs and yields null for them.
     */
    @TypeConverter
    fun reportTypeToString(type: ReportType?): String? = type?.name

    @TypeConverter
    fun reportFunctionTypeToString(type: ReportFunctionType?): String? = type?.name

    @TypeConverter
    fun reportEnergyTypeToString(type: ReportEnergyType?): String? = type?.name

    @TypeConverter
    fun reportValueTypeToString(type: ReportValueType?): String? = type?.name

    @TypeConverter
    fun supportedBrandToString(brand: SupportedBrand?): String? = brand?.name

    @TypeConverter
    fun gatewayTypeToString(type: GatewayType?): String? = type?.name

    @TypeConverter
    fun syncStateToString(state: SyncState?): String? = state?.name

    @TypeConverter
    fun systemcontrollerTypeToString(type: SystemcontrollerType?): String? = type?.name

    @TypeConverter
    fun hmipDeviceTypeToString(type: HmipDeviceType?): String? = type?.name

    @TypeConverter
    fun facilityModuleTypeToString(type: FacilityModuleType?): String? = type?.name

    @TypeConverter
    fun operationModeToString(mode: OperationMode?): String? = mode?.name

    @TypeConverter
    fun activeZoneFunctionToString(function: ActiveZoneFunction?): String? = function?.name

    @TypeConverter
    fun quickModeValueToString(value: QuickModeValue?): String? = value?.name

    @TypeConverter
    fun hvacMessageTypeToString(type: HvacMessageType?): String? = type?.name

    @TypeConverter
    fun iconIdToString(id: IconId?): String? = id?.name

    @TypeConverter
    fun migrationStatusToString(status: MigrationStatus?): String? = status?.name

    /**
     * Must use the same formatter as stringToLocalDateTime, because stored text in any other
     * pattern makes the read fail.
     */
    @TypeConverter
    fun localDateTimeToString(time: LocalDateTime?): String? =
        time?.let { AppDatabase.isoFormatter.format(it) }

    /**
     * Serialises the whole program to JSON with Gson; stringToTimeProgram reads it back, so
     * changes to TimeProgram's fields affect how older stored JSON is restored.
     */
    @TypeConverter
    fun timeProgramToString(program: TimeProgram?): String? {
        return when (program) {
            null -> null
            else -> {
                BaseApplication.gson.toJson(program)
            }
        }
    }

    @TypeConverter
    fun stringToTimeProgram(s: String?): TimeProgram? {
        return when (s) {
            null -> null
            else -> BaseApplication.gson.fromJson(s, TimeProgram::class.java)
        }
    }

    @TypeConverter
    fun hmipDeviceListToString(list: ArrayList<HmipDevice>): String {
        return BaseApplication.gson.toJson(list)
    }

    /**
     * The TypeToken subclass carries the element type HmipDevice past generic erasure so Gson
     * builds HmipDevice objects; a plain ArrayList class would yield maps instead.
     */
    @TypeConverter
    fun stringToHmipDeviceList(value: String): ArrayList<HmipDevice> {
        return BaseApplication.gson.fromJson(value, HmipDeviceListTypeToken().type)
    }

    @TypeConverter
    fun guideListToString(list: ArrayList<GuideType>): String {
        return BaseApplication.gson.toJson(list)
    }

    /**
     * Works like stringToHmipDeviceList, with GuideListTypeToken supplying the GuideType element
     * type.
     */
    @TypeConverter
    fun stringToGuideList(value: String): ArrayList<GuideType> {
        return BaseApplication.gson.fromJson(value, GuideListTypeToken().type)
    }

    /**
     * Joins the names with commas, e.g. a list of two constants A and B becomes "A,B"; an empty
     * list becomes an empty string.
     */
    @TypeConverter
    fun toCapabilitiesString(list: List<Capability>): String {
        return list.joinToString(",") { it.name }
    }

    /**
     * Splits on commas and trims each piece before lookup, so "A, B" also reads back as [A, B];
     * mapNotNull drops names that match no constant. An empty string splits into one empty piece,
     * which parseEnum logs as unparsable and drops, giving an empty list.
     */
    @TypeConverter
    fun stringToCapabilities(value: String): List<Capability> {
        return value.split(',').mapNotNull { it.trim().parseEnum<Capability>() }
    }

    /**
     * All enum readers share parseEnum, so null stays null and an unknown name gives null rather
     * than an exception.
     */
    @TypeConverter
    fun stringToSupportedBrand(s: String?): SupportedBrand? = s?.parseEnum<SupportedBrand>()

    @TypeConverter
    fun stringToGatewayType(s: String?): GatewayType? = s?.parseEnum<GatewayType>()

    @TypeConverter
    fun stringToSyncState(s: String?): SyncState? = s?.parseEnum<SyncState>()

    @TypeConverter
    fun stringToSystemcontrollerType(s: String?): SystemcontrollerType? =
        s?.parseEnum<SystemcontrollerType>()

    @TypeConverter
    fun stringToHmipDeviceType(s: String?): HmipDeviceType? = s?.parseEnum<HmipDeviceType>()

    @TypeConverter
    fun stringToFacilityModuleType(s: String?): FacilityModuleType? =
        s?.parseEnum<FacilityModuleType>()

    @TypeConverter
    fun stringToOperationMode(s: String?): OperationMode? = s?.parseEnum<OperationMode>()

    @TypeConverter
    fun stringToActiveZoneFunction(s: String?): ActiveZoneFunction? =
        s?.parseEnum<ActiveZoneFunction>()

    @TypeConverter
    fun stringToQuickModeValue(s: String?): QuickModeValue? = s?.parseEnum<QuickModeValue>()

    @TypeConverter
    fun stringToHvacMessageType(s: String?): HvacMessageType? = s?.parseEnum<HvacMessageType>()

    @TypeConverter
    fun stringToIconId(s: String?): IconId? = s?.parseEnum<IconId>()

    @TypeConverter
    fun stringToReportType(s: String?): ReportType? = s?.parseEnum<ReportType>()

    @TypeConverter
    fun stringToReportFunctionType(s: String?): ReportFunctionType? =
        s?.parseEnum<ReportFunctionType>()

    @TypeConverter
    fun stringToReportEnergyType(s: String?): ReportEnergyType? =
        s?.parseEnum<ReportEnergyType>()

    @TypeConverter
    fun stringToReportValueType(s: String?): ReportValueType? = s?.parseEnum<ReportValueType>()

    /**
     * Null stays null; otherwise the text must match AppDatabase.isoFormatter, or
     * LocalDateTime.parse throws and the read fails.
     */
    @TypeConverter
    fun stringToLocalDateTime(s: String?): LocalDateTime? {
        return when (s) {
            null -> null
            else -> LocalDateTime.parse(s, AppDatabase.isoFormatter)
        }
    }

    @TypeConverter
    fun stringToMigrationStatus(s: String?): MigrationStatus? =
        s?.parseEnum<MigrationStatus>()

    // Looks up the enum constant by its upper-cased name; unknown names are logged and give null.
    private inline fun <reified T : Enum<T>> String.parseEnum(): T? {
        try {
            try {
                // Upper-casing with Locale.ROOT keeps the result independent of the device
                // language (a Turkish locale, for example, would otherwise change how "i"
                // upper-cases), so lower-case stored names still resolve.
                return enumValueOf<T>(uppercase(Locale.ROOT))
            } catch (e: IllegalArgumentException) {
                Log.e(
                    "ParseEnumExtension",
                    "could not parse enum: " + this + " as type " + T::class.simpleName + " in path ",
                    e
                )
            }
        } catch (e: InvalidEnumValueException) {
        }
        // Reached only after a failed lookup.
        return null
    }
}
