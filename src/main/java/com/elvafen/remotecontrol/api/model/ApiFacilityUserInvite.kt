/*
 * Pairs an invitee email address with a relation level; both fields may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFacilityUserInvite(
    val invitee_email_address: String?,
    val relation_level: String?
)
