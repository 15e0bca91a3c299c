/*
 * Runs the repeater request through the REST service and hands the repeater list or the HTTP error
 * to the given handlers.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.HmipDevice
import kotlinx.coroutines.Job

internal suspend fun requestRepeatersCoroutine(
    onSuccess: (List<HmipDevice>) -> Job?,
    onError: (HttpError) -> Any?
) {
    // Either handler may return null, for example when no Job was launched, and `?: Unit` turns
    // that into Unit so each lambda yields a non-null value.
    HttpRestApiService.requestRepeaters(
        onSuccess = { onSuccess(it) ?: Unit },
        onError = { onError(it) ?: Unit }
    )
}
