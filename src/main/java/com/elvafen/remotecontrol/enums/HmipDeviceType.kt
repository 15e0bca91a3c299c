/*
 * Device kinds of the Hmip type: valve, thermostat and repeater.
 */
package com.elvafen.remotecontrol.enums

enum class HmipDeviceType { VALVE, THERMOSTAT, REPEATER }
