/*
 * Builds or updates a ROOM module from one API room. It reuses the previous module, or makes a new
 * one keyed by the room index, and stops early while a change to that room is pending. Otherwise
 * it copies the room's configuration and rebuilds the weekly time program as events. The same
 * module object is changed and returned, so a caller holding the previous module sees the new
 * values.
 */
package com.elvafen.remotecontrol.api.converter

import com.elvafen.remotecontrol.api.model.ApiRoomInfo
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.api.model.ApiTimeProgramTemperatureSetpointEntry
import com.elvafen.remotecontrol.api.services.ModuleIdRegexes
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.model.app.QuickVeto
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import org.threeten.bp.LocalDateTime

/**
 * Turns a room of the room-by-room API into a ROOM facility module.
 */
object RoomInfoConverter {

    /**
     * The previous module is updated in place. While a change to the room is pending it is
     * returned as it is.
     */
    @Throws(RequiredAttributeMissingException::class)
    fun convert(previousModule: FacilityModule?, roomInfo: ApiRoomInfo, syncStates: List<ApiSyncState>): FacilityModule {
        // The id is the room index as text, e.g. 3 gives "3". The index is needed only when there
        // is no previous module; otherwise a missing index does not throw.
        val new = previousModule ?: FacilityModule(
            id = roomInfo.roomIndex?.toString() ?: throw RequiredAttributeMissingException("room.roomIndex"),
            type = FacilityModuleType.ROOM
        )
        // Returning here leaves every field as it stands, so local values of a pending change are
        // not replaced by what the API reports.
        if (ConverterUtils.isSyncPending(syncStates, ModuleIdRegexes.roomStateRegex(new.id))) return new

        // Without a configuration, name, setpoint, flags, devices and quick veto keep their
        // previous values. With one, a quick veto with 90 minutes left ends 90 minutes from now
        // with durationInHours 1.5, and a missing quick veto sets quickMode to null.
        roomInfo.configuration?.let { configuration ->
            new.name = configuration.name
            new.manualSetpoint = configuration.temperatureSetpoint
            // An unknown or missing mode becomes null, whereas an unknown or missing icon keeps
            // the previous icon.
            new.operationMode = configuration.operationMode?.parseEnum<OperationMode>("configuration.operationMode")
            new.measuredTemperature = configuration.currentTemperature
            new.humidity = configuration.currentHumidity
            // Null flags count as false.
            new.isChildLockActive = configuration.childLock == true
            new.isWindowOpen = configuration.isWindowOpen == true
            new.iconId = configuration.iconId?.parseEnum<IconId>("configuration.iconId") ?: new.iconId
            // The device list is replaced as a whole by a new ArrayList, and devices of unknown
            // type are dropped.
            new.hmipDevices = ArrayList(configuration.devices.orEmpty().mapNotNull { device ->
                device.deviceType?.parseEnum<HmipDeviceType>("configuration.devices.deviceType")?.let { deviceType ->
                    HmipDevice(
                        name = device.name ?: "",
                        sgtin = device.sgtin ?: "",
                        deviceType = deviceType,
                        isBatteryLow = device.isBatteryLow == true,
                        isOutOfReach = device.isRadioOutOfReach == true
                    )
                }
            })
            // The quick veto runs for the remaining minutes at the room's setpoint.
            new.quickMode = configuration.quickVeto?.remainingDuration?.let { minutes ->
                QuickVeto(
                    end = LocalDateTime.now().plusMinutes(minutes.toLong()),
                    setpoint = configuration.temperatureSetpoint,
                    durationInHours = minutes / 60f
                )
            }
        }

        // A missing time program sets the module's program to null. A present one keeps the
        // previous program's sync state, so that state is not reset by a refresh.
        new.timeProgram = roomInfo.timeprogram?.let {
            // The lowercase day names are the keys TimeProgramConverter reads when writing the
            // schedule back.
            TimeProgram(
                type = TimeProgramType.EVENTS,
                dayTimePrograms = mutableMapOf(
                    "monday" to toEvents(it.monday),
                    "tuesday" to toEvents(it.tuesday),
                    "wednesday" to toEvents(it.wednesday),
                    "thursday" to toEvents(it.thursday),
                    "friday" to toEvents(it.friday),
                    "saturday" to toEvents(it.saturday),
                    "sunday" to toEvents(it.sunday)
                ),
                syncState = previousModule?.timeProgram?.syncState
            )
        }
        return new
    }

    // Each entry is an event: from its start time the room keeps its setpoint.
    private fun toEvents(entries: List<ApiTimeProgramTemperatureSetpointEntry>?): MutableList<TimePeriod> =
        entries.orEmpty().mapNotNull { entry ->
            entry.startTime?.let { TimePeriod(startTime = it, setpoint = entry.temperatureSetpoint) }
        }.toMutableList()
}
