/*
 * Holds a controller timestamp and outside temperature, both null until set.
 */
package com.elvafen.remotecontrol.model.app

import org.threeten.bp.LocalDateTime

data class SystemControlStatus(
        var systemControllerTime: LocalDateTime? = null,
        var outsideTemperature: Float? = null
)
