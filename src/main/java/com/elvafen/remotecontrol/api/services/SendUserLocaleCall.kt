/*
 * Pairs a language and a country into an account locale body and sends it through the general
 * interface. The Retrofit response is returned to the caller.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiAccountLocale
import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

internal class SendUserLocaleCall(
    private val language: String,
    private val country: String,
) {
    suspend operator fun invoke(receiver: GeneralRestInterface): Response<Unit> {
        val locale = ApiAccountLocale(language, country)
        return receiver.setAccountLocale(locale)
    }
}
