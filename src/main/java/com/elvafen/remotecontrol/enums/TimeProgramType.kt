/*
 * Time program shapes: events, or time windows with or without a setpoint.
 */
package com.elvafen.remotecontrol.enums

enum class TimeProgramType {
    EVENTS,
    WINDOWS_WITHOUT_SETPOINT,
    WINDOWS_WITH_SETPOINT
}
