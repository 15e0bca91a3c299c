/*
 * Carries an error-state string and a resource-link string, both nullable.
 */
package com.elvafen.remotecontrol.api.model

data class ApiEventWithErrorNotification(
    val error_state: String?,
    val resourceLink: String?,
)
