/*
 * Passes the push notification flag to userDao, with no callback.
 */
package com.elvafen.remotecontrol.repository

suspend fun DemoRepository.writePushNotificationSetting(value: Boolean) {
    userDao.updatePushNotificationSetting(value)
}
