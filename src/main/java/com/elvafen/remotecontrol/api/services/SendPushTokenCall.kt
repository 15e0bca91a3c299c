/*
 * Wraps a push token string in its API body and sends it through the general interface. The
 * Retrofit response is returned to the caller.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiPushToken
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

internal class SendPushTokenCall(
    private val pushToken: String,
) {
    suspend operator fun invoke(receiver: GeneralRestInterface): Response<Unit> {
        val token = ApiPushToken(pushToken)
        return receiver.setPushToken(token)
    }
}
