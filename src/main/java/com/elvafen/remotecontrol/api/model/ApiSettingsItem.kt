/*
 * Name and value pair of strings, either of which may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiSettingsItem(
        val name: String?,
        val value: String?
)
