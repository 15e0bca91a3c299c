/*
 * Holds username, smartphoneId and password, all non-null strings that must be given at
 * construction.
 */
package com.elvafen.remotecontrol.api.model

data class ApiPasswordAuthenticationRequest(
    val username: String,
    val smartphoneId: String,
    val password: String
)
