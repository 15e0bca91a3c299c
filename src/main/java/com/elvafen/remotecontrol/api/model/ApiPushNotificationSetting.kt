/*
 * Pairs a nullable notification type string with a nullable enabled flag, and both may be missing.
 */
package com.elvafen.remotecontrol.api.model

data class ApiPushNotificationSetting(
    val notificationType: String?,
    val enabled: Boolean?,
)
