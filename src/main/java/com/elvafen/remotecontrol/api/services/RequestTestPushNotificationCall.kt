/*
 * Sends a test push notification request whose message text comes from a localized string
 * resource.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.api.model.TestPushNotificationRequest
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

internal suspend fun GeneralRestInterface.sendTestPushNotification(): Response<Unit> {
    return requestTestPushNotification(
        TestPushNotificationRequest(
            StringResources.getStringForTi(R.string.ti_test_push_message_content)
        )
    )
}
