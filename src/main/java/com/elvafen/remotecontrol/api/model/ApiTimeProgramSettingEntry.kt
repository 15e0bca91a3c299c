/*
 * Has the same shape as the mode entry, but pairs the start time with a setting.
 */
package com.elvafen.remotecontrol.api.model

data class ApiTimeProgramSettingEntry(
    val startTime: String?,
    val setting: String?
) : ApiTimeProgramEntry()
