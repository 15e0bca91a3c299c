/*
 * Pairs an email address with an ApiAccountLocale; both values are required and never null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiResetUsernameRequest(val emailAddress: String, val accountLocale: ApiAccountLocale)
