/*
 * Lists the three device kinds: valve, thermostat and repeater.
 */
package com.elvafen.android.mobildialog3.model.control.room;

public enum DeviceType {

    /**
     * Valves.
     */
    VALVE,
    /**
     * Thermostats.
     */
    THERMOSTAT,
    /**
     * Repeaters.
     */
    REPEATER;
}
