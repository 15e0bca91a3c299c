/*
 * Classifies REST paths into polling categories by anchored regular expressions, where groups
 * names the capture-group indices that hold the facility segment.
 */
package com.elvafen.remotecontrol.api.services

/**
 * Types of Data REST endpoints, the system support to be polled
 *
 */
enum class PollingType constructor(
    pattern: String,
    vararg val groups: Int
) {

    /**
     * No group indices, so groups is empty.
     */
    @Suppress("unused")
    ALL_FACILITIES("^/facilities$"),

    /**
     * Group 1 captures the segment after /facilities/, so /facilities/abc/hvacstate/v1/overview
     * yields abc.
     */
    HVAC("^/facilities/([^/]+)/hvacstate/v1/overview$", 1),

    BOX_STATUS("^/facilities/([^/]+)/system/v1/status$", 1),

    FACILITY_DETAILS("^/facilities/([^/]+)/system/v1/details$", 1),

    FACILITY_STORAGE("^/facilities/([^/]+)/storage/default$", 1),

    /**
     * The optional (/tli) is group 2, which groups does not list; paths match with or without it.
     */
    SYSTEMCONTROL_COMPLETE("^/facilities/([^/]+)/systemcontrol(/tli)?/v1$", 1),

    SYSTEMCONTROL_CONFIGURATION("^/facilities/([^/]+)/systemcontrol(/tli)?/v1/configuration.*$", 1),

    SYSTEMCONTROL_PARAMETERS("^/facilities/([^/]+)/systemcontrol(/tli)?/v1/parameters$", 1),

    SYSTEMCONTROL_STATUS("^/facilities/([^/]+)/systemcontrol(/tli)?/v1/status$", 1),

    ALL_ROOMS("^/facilities/([^/]+)/rbr/v1/rooms.*$", 1),

    ALL_REPEATERS("^/facilities/([^/]+)/rbr/v1/repeaters$", 1),

    ALL_ZONES("^/facilities/([^/]+)/systemcontrol(/tli)?/v1/zones.*$", 1),

    ALL_DHW("^/facilities/([^/]+)/systemcontrol(/tli)?/v1/dhw.*$", 1),

    ALL_VENTILATION("^/facilities/([^/]+)/systemcontrol(/tli)?/v1/ventilation.*$", 1),

    @Suppress("unused")
    LIVE_REPORTS("^/facilities/([^/]+)/livereport.*$", 1);

    /**
     * Compiled once, on first access.
     */
    val regex by lazy {
        Regex(pattern)
    }

}
