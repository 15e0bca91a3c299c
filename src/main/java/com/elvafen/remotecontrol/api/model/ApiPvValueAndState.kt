/*
 * Pairs a nullable Float value with a nullable state string, and either may be absent.
 */
package com.elvafen.remotecontrol.api.model

data class ApiPvValueAndState(
    val value: Float?,
    val state: String?,
)
