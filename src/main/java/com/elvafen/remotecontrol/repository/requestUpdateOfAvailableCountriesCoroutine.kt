/*
 * Requests the available countries from the REST service and passes both callbacks through
 * unchanged to receive the country list or the error.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.api.services.HttpRestApiService

internal suspend fun requestUpdateOfAvailableCountriesCoroutine(
    onSuccess: ((List<String>) -> Unit),
    onError: ((HttpError) -> Any?)
) {
    HttpRestApiService.requestAvailableCountries(
        onSuccess = onSuccess,
        onError = onError
    )
}
