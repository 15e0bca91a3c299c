/*
 * Carries a username, smartphone ID and auth token together, all non-null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiTokenAuthenticationRequest(
    val username: String,
    val smartphoneId: String,
    val authToken: String
)
