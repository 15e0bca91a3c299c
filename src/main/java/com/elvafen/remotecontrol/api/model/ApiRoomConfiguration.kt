/*
 * Holds one room's name, setpoint, mode, sensor readings, lock and window state, devices, icon and
 * quick veto.
 */
package com.elvafen.remotecontrol.api.model

/**
 * Every field is nullable, so callers must handle each missing value themselves.
 */
data class ApiRoomConfiguration(
        val name: String?,
        val temperatureSetpoint: Float?,
        val operationMode: String?,
        val currentTemperature: Float?,
        val currentHumidity: Float?,
        val childLock: Boolean?,
        val isWindowOpen: Boolean?,
        val devices: List<ApiHmipDevice>?,
        val iconId: String?,
        val quickVeto: ApiRoomQuickVeto?
)
