/*
 * Wraps a single nullable string value, like ApiSettingsItem but with no name.
 */
package com.elvafen.remotecontrol.api.model

data class ApiSettingsValue(val value: String?)
