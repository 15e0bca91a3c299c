/*
 * Ignores the test push response and returns the optional callback's result, or null without one.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

internal class RequestTestPushNotificationResponseHandler(private val onResult: (() -> Any?)?) {

    operator fun invoke(response: Response<Unit>): Any? {
        return onResult?.invoke()
    }

}
