/*
 * Carries one required Boolean, kept under its snake_case property name spine_enabled.
 */
package com.elvafen.remotecontrol.api.model

data class ApiSetEebusEnabledRequest(
        val spine_enabled: Boolean
)
