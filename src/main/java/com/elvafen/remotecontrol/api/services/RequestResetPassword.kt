/*
 * Asks the server to issue a password reset token for a username and returns the Retrofit
 * response, which has no body.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiAccountLocale
import com.elvafen.remotecontrol.api.model.ApiResetTokenRequest
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

internal suspend fun requestResetPassword(
    generalRestInterface: GeneralRestInterface,
    username: String,
    language: String,
    country: String,
): Response<Unit> {
    // Language and country are combined into a single locale object in the request, in that order.
    val request = ApiResetTokenRequest(username, ApiAccountLocale(language, country))
    return generalRestInterface.requestResetToken(request)
}
