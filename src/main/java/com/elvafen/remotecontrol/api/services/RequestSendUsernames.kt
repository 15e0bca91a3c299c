/*
 * Asks the server to send the usernames linked to a mail address and returns the Retrofit
 * response, which has no body.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiAccountLocale
import com.elvafen.remotecontrol.api.model.ApiResetUsernameRequest
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

internal suspend fun requestSendUsernames(
    generalRestInterface: GeneralRestInterface,
    mailAddress: String,
    language: String,
    country: String,
): Response<Unit> {
    // The locale is built from language and country in that order and travels inside the request.
    val request = ApiResetUsernameRequest(mailAddress, ApiAccountLocale(language, country))
    return generalRestInterface.requestUsername(request)
}
