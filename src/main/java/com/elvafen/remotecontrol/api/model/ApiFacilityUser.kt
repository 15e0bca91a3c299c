/*
 * Immutable record of one facility user; every field is nullable, so callers must handle null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFacilityUser(
    val _id: String?,
    val username: String?,
    val relation_level: String?,
    val invitation_status: String?,
    val email_address: String?
)
