/*
 * Holds a required username and an optional ApiAccountLocale, which may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiResetTokenRequest(val username: String, val accountLocale: ApiAccountLocale?)
