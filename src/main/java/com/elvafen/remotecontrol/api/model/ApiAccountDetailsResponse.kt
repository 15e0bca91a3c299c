/*
 * Wrapper whose single nullable field holds an ApiAccountDetails object.
 */
package com.elvafen.remotecontrol.api.model

data class ApiAccountDetailsResponse (
    val accountDetails: ApiAccountDetails?,
)
