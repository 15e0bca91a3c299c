/*
 * Request body with optional text for a test push notification.
 */
package com.elvafen.remotecontrol.api.model

data class TestPushNotificationRequest(
    val text: String?
)
