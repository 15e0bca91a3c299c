/*
 * Kinds of report values, from pressure and temperature to power and limits.
 */
package com.elvafen.remotecontrol.enums

enum class ReportValueType {
    PRESSURE,
    TEMPERATURE,
    RELATIVE_HUMIDITY,
    AIR_QUALITY,
    PERCENT,
    POWER,
    LIMIT
}
