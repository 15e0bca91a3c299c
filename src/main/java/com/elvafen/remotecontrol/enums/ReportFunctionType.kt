/*
 * Functions a report figure belongs to, such as central heating, DHW, cooling, PV or loading
 * duration.
 */
package com.elvafen.remotecontrol.enums

enum class ReportFunctionType {
    CENTRAL_HEATING,
    DHW,
    COOLING,
    COMBINED,
    PV,
    CUMULATIVE_LOADING_DURATION,
}
