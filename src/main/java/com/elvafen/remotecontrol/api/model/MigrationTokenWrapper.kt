/*
 * Migration token with optional creation and expiration timestamps plus a required link.
 */
package com.elvafen.remotecontrol.api.model

data class MigrationTokenWrapper(
    val migration_token: String,
    val creation_timestamp: String? = null,
    val expiration_timestamp: String? = null,
    val firebase_link: String,
)
