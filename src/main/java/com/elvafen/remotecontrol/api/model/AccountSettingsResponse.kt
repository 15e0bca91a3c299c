/*
 * Wrapper whose single nullable field holds an AccountSettings object.
 */
package com.elvafen.remotecontrol.api.model

data class AccountSettingsResponse (
    val accountSettings: AccountSettings?,
)
