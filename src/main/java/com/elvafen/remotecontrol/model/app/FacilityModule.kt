/*
 * Models one facility module as a set of mutable properties, and works out from them the
 * temperature setpoint, mode and period end currently in effect. The order of precedence is quick
 * mode first, then the operation mode, then the time program for the automatic modes. It also
 * derives a display name, the partner heating or cooling type, and device-based flags and limits.
 * It can travel between components as a Parcelable. `writeToParcel` and `CREATOR.createFromParcel`
 * must read and write the fields in exactly the same order and with the same presence flags.
 */
package com.elvafen.remotecontrol.model.app

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.enums.SimpleFacilityModuleType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.systemcontrol.ActiveZoneFunction
import java.io.Serializable
import org.threeten.bp.LocalDateTime

/**
 * All state lives in these constructor properties, and only `id` and `type` are required.
 * `hmipDevices` defaults to a fresh empty list, so the device-based flags below are false until
 * devices are added.
 */
class FacilityModule constructor(
    var id: String,
    var type: FacilityModuleType,
    var name: String? = null,
    var sortationIndex: Int? = null,
    var timeProgram: TimeProgram? = null,
    var operationMode: OperationMode? = null,
    var measuredTemperature: Float? = null,
    var showCurrentTemperature: Boolean = false,
    var quickMode: QuickMode? = null,
    var awayMode: QuickMode? = null,
    var daySetPoint: Float? = null,
    var manualSetpoint: Float? = null,
    var setbackSetPoint: Float? = null,
    var humidity: Float? = null,
    var isChildLockActive: Boolean = false,
    var hmipDevices: ArrayList<HmipDevice> = arrayListOf(),
    var isSelected: Boolean = false,
    var isWindowOpen: Boolean = false,
    var isEcoMode: Boolean = false,
    var syncState: SyncState? = null,
    var activeZoneFunction: ActiveZoneFunction? = null,
    var isHidden: Boolean = false,
    var iconId: IconId? = null,
    var lastDataUpdate: LocalDateTime? = null,
    var isManualCoolingActive: Boolean? = null
) :
    Serializable, Parcelable {

    /**
     * Truncates toward zero rather than rounding, so 21.7 gives 21. The result is null whenever
     * `getCurrentTemperatureSetPoint` finds no setpoint.
     */
    fun getCurrentIntSetPoint(dateTime: LocalDateTime? = null): Int? {
        return getCurrentTemperatureSetPoint(dateTime)?.toInt()
    }

    /**
     * In AUTO or TIME_CONTROLLED the mode comes from the time program at `dateTime`, and is null
     * if there is no program. Otherwise the stored `operationMode` is returned as is, which may
     * also be null.
     */
    fun getCurrentModeSetPoint(dateTime: LocalDateTime? = null): OperationMode? {
        return if (isAutomaticMode) timeProgram?.getModeByDateTime(dateTime) else operationMode
    }

    /**
     * Only automatic modes have a scheduled end, so every other mode returns null. The result is
     * also null when there is no time program or no matching period.
     */
    fun getCurrentSetPointEndTime(dateTime: LocalDateTime? = null): String? {
        var currentSetPointEndTime: String? = null
        if (isAutomaticMode) {
            val timePeriod = timeProgram?.getTimePeriodByDateTime(dateTime)
            currentSetPointEndTime = timePeriod?.endTime
        }
        return currentSetPointEndTime
    }

    /**
     * A set `quickMode` overrides every operation mode, even if its own setpoint is null, which
     * then yields null with no fallback. For example, MANUAL with `manualSetpoint` null and
     * `daySetPoint` 20.0 gives 20.0, and OFF always gives null.
     */
    fun getCurrentTemperatureSetPoint(dateTime: LocalDateTime? = null): Float? {
        var setPoint: Float? = null
        if (quickMode != null) {
            setPoint = quickMode?.setpoint
        } else {
            when (operationMode) {
                // `isEcoMode` is passed to the time program together with the time.
                OperationMode.AUTO, OperationMode.TIME_CONTROLLED -> setPoint = timeProgram?.getSetpointByDateTime(dateTime, isEcoMode)
                OperationMode.MANUAL, OperationMode.ON -> setPoint = manualSetpoint ?: daySetPoint
                OperationMode.DAY, OperationMode.NORMAL -> setPoint = daySetPoint
                OperationMode.NIGHT, OperationMode.REDUCED -> setPoint = setbackSetPoint
                OperationMode.OFF -> setPoint = null
                null -> setPoint = null
            }
        }//QuickMode has priority to any TC or manual setpoint.
        return setPoint
    }

    /**
     * House-level types get fixed localized titles, and any other house-level type gets an empty
     * string. All remaining types return the user-given `name`, which may be null.
     */
    fun getDisplayedName(): String? {
        val displayedName: String?
        if (type.simpleType == SimpleFacilityModuleType.HOUSE) {
            when (type) {
                FacilityModuleType.DHW -> displayedName = StringResources.getStringForTi("ti_hotwater_header_title")
                FacilityModuleType.CIRCULATION -> displayedName = StringResources.getStringForTi("ti_circulation_header_title")
                FacilityModuleType.VENTILATION -> displayedName = StringResources.getStringForTi("ti_ventilation_header_title")
                else -> displayedName = ""
            }
        } else
            displayedName = name
        return displayedName
    }

    /**
     * Maps a heating zone to the cooling zone of the same family and back, so both halves of a
     * zone pair can be located. Types without a counterpart return null.
     */
    fun getPartnerType(): FacilityModuleType? {
        when (this.type) {
            FacilityModuleType.MULTIMATIC_HEATING_ZONE -> return FacilityModuleType.MULTIMATIC_COOLING_ZONE
            FacilityModuleType.MULTIMATIC_COOLING_ZONE -> return FacilityModuleType.MULTIMATIC_HEATING_ZONE
            FacilityModuleType.SENSO_HEATING_ZONE -> return FacilityModuleType.SENSO_COOLING_ZONE
            FacilityModuleType.SENSO_COOLING_ZONE -> return FacilityModuleType.SENSO_HEATING_ZONE
            else -> return null
        }
    }

    /**
     * Both `getCurrentModeSetPoint` and `getCurrentSetPointEndTime` use this to decide between the
     * time program and the stored values.
     */
    val isAutomaticMode: Boolean
        get() = operationMode == OperationMode.AUTO || operationMode == OperationMode.TIME_CONTROLLED

    /**
     * True if at least one attached device reports a low battery, and false for an empty device
     * list.
     */
    val isBatteryLow: Boolean
        get() = hmipDevices.any { it.isBatteryLow }

    val isRadioOutOfReach: Boolean
        get() = hmipDevices.any { it.isOutOfReach }

    /**
     * Counts devices of the requested type that are already attached and compares the count with a
     * fixed cap. For example, 5 valves gives false and 6 gives true. A thermostat is capped at 1,
     * and a repeater always counts as reached. The `when` is exhaustive over the enum, so a new
     * `HmipDeviceType` must be handled here before this compiles.
     */
    fun isHmipDeviceLimitReached(deviceType: HmipDeviceType): Boolean {
        val hmipDevicesCount = hmipDevices.filter { it.deviceType == deviceType }.count()
        return when (deviceType) {
            HmipDeviceType.THERMOSTAT -> hmipDevicesCount >= 1
            HmipDeviceType.VALVE -> hmipDevicesCount >= 6
            HmipDeviceType.REPEATER -> true
        }
    }

    /**
     * Renders the whole object graph, including the time program and devices, as JSON through Gson
     * reflection.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable field is preceded by an int flag, 0 for null and 1 for present, and its value
     * is written only when the flag is 1. Booleans go out as 0/1 ints and enums as their names.
     * Adding, removing or reordering a field here without the same change in `createFromParcel`
     * shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(type.name)
        out.writeString(name)
        // The presence flag lets the reader tell a null index apart from an index of 0.
        if (sortationIndex == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(sortationIndex!!)
        }
        // Java serialization carries its own null marker, so `timeProgram` and `lastDataUpdate`
        // need no presence flag.
        out.writeSerializable(timeProgram)
        if (operationMode == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(operationMode?.name)
        }
        if (measuredTemperature == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(measuredTemperature!!)
        }
        out.writeInt(if (showCurrentTemperature) 1 else 0)
        if (quickMode == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Delegates to `QuickMode`, whose bytes `QuickMode.CREATOR` must consume in the same
            // order.
            quickMode?.writeToParcel(out, flags)
        }
        if (awayMode == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            awayMode?.writeToParcel(out, flags)
        }
        if (daySetPoint == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(daySetPoint!!)
        }
        if (manualSetpoint == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(manualSetpoint!!)
        }
        if (setbackSetPoint == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(setbackSetPoint!!)
        }
        if (humidity == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(humidity!!)
        }
        out.writeInt(if (isChildLockActive) 1 else 0)
        // The device count is written before the devices so the reader knows how many entries to
        // read back.
        out.writeInt(hmipDevices.size)
        hmipDevices.forEach { it.writeToParcel(out, flags) }
        out.writeInt(if (isSelected) 1 else 0)
        out.writeInt(if (isWindowOpen) 1 else 0)
        out.writeInt(if (isEcoMode) 1 else 0)
        if (syncState == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(syncState?.name)
        }
        if (activeZoneFunction == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(activeZoneFunction?.name)
        }
        out.writeInt(if (isHidden) 1 else 0)
        if (iconId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(iconId?.name)
        }
        out.writeSerializable(lastDataUpdate)
        // A nullable Boolean takes two ints: a presence flag, then 1 for true or 0 for false.
        if (isManualCoolingActive == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isManualCoolingActive!!) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacilityModule> = object : Parcelable.Creator<FacilityModule> {
            // Reads the fields in `writeToParcel` order. `id` and `type` are force-unwrapped, so a
            // missing string throws. `valueOf` throws `IllegalArgumentException` if an enum name
            // written earlier no longer exists.
            override fun createFromParcel(parcel: Parcel): FacilityModule {
                return FacilityModule(
                    parcel.readString()!!,
                    FacilityModuleType.valueOf(parcel.readString()!!),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readSerializable() as TimeProgram?,
                    if (parcel.readInt() == 0) null else OperationMode.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else parcel.readFloat(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else QuickMode.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else QuickMode.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readFloat(),
                    if (parcel.readInt() == 0) null else parcel.readFloat(),
                    if (parcel.readInt() == 0) null else parcel.readFloat(),
                    if (parcel.readInt() == 0) null else parcel.readFloat(),
                    parcel.readInt() != 0,
                    run {
                        // The list is pre-sized to the written count, and each
                        // `HmipDevice.CREATOR` call consumes exactly one device's bytes before the
                        // next is read.
                        val size = parcel.readInt()
                        val list = ArrayList<HmipDevice>(size)
                        for (i in 0 until size) list.add(HmipDevice.CREATOR.createFromParcel(parcel))
                        list
                    },
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else SyncState.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else ActiveZoneFunction.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else IconId.valueOf(parcel.readString()!!),
                    parcel.readSerializable() as LocalDateTime?,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                )
            }

            // Required by `Parcelable.Creator` and returns an array of the given size filled with
            // nulls.
            override fun newArray(size: Int): Array<FacilityModule?> {
                return arrayOfNulls(size)
            }
        }
    }
}
