/*
 * Wraps a single nullable auth token, so callers must handle its absence.
 */
package com.elvafen.remotecontrol.api.model

data class ApiTokenResponse(
        val authToken: String?
)
