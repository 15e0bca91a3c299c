/*
 * Report kinds: HVAC live data, HVAC historical data and spine live data.
 */
package com.elvafen.remotecontrol.enums

enum class ReportType {
    HVAC_LIVE_DATA,
    HVAC_HISTORICAL,
    SPINE_LIVE_DATA
}
