/*
 * Pairs required oldPassword and newPassword strings; neither field may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiChangePasswordRequest(
    val oldPassword: String,
    val newPassword: String
)
