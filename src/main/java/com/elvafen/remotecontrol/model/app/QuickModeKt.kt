/*
 * Factory functions that build QuickMode values for three fixed modes. The JvmName sets
 * QuickModeKt as the class name Java code calls. QuickVeto always passes a null start, and only
 * QuickVeto sets durationInHours.
 */
@file:JvmName("QuickModeKt")

package com.elvafen.remotecontrol.model.app

import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import org.threeten.bp.LocalDateTime

fun AwayMode(start: LocalDateTime?, end: LocalDateTime?, setpoint: Float? = null) =
        QuickMode(QuickModeValue.AWAY, start, end, setpoint)


fun TliManualCooling(start: LocalDateTime?, end: LocalDateTime?) =
        QuickMode(QuickModeValue.COOLING_FOR_X_DAYS, start, end)

fun QuickVeto(
        end: LocalDateTime? = null,
        setpoint: Float? = null,
        durationInHours: Float? = null,
) =
        QuickMode(QuickModeValue.QUICK_VETO, null, end, setpoint, durationInHours)
