/*
 * Wraps a nullable list of ApiPushNotificationSetting entries, which may be null or empty.
 */
package com.elvafen.remotecontrol.api.model

data class ApiPushNotificationSettingsArray(val notificationSettings: List<ApiPushNotificationSetting>?)
