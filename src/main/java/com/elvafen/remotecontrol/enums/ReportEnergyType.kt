/*
 * Energy quantity kinds a report can carry, covering consumption, environmental, solar and PV
 * yields, grid feed-in, self consumption and managed or unmanaged tank and buffer loading.
 */
package com.elvafen.remotecontrol.enums

enum class ReportEnergyType {
    LIVE_DATA,
    CONSUMED_PRIMARY_ENERGY,
    CONSUMED_ELECTRICAL_POWER,
    ENVIRONMENTAL_YIELD,
    SOLAR_YIELD,
    GRID_FEED_IN_ENERGY,
    SELF_CONSUMED_ENERGY,
    EARNED_PV_ENERGY,
    DHW_MANAGED_TANK_LOADING,
    DHW_UNMANAGED_TANK_LOADING,
    HEATING_MANAGED_BUFFER_LOADING,
    HEATING_UNMANAGED_BUFFER_LOADING,
    GENERATED_ELECTRICAL_POWER,
    RECOVERED_ENERGY,
}
