/*
 * Wraps a single nullable status string for a firmware update.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFirmwareUpdateStatus(
    val status: String?
)
