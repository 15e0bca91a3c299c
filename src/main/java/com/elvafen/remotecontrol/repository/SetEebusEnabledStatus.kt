/*
 * Turns EEBUS on or off through the REST service, passing onSuccess directly and wrapping onError
 * in the default HTTP error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService

internal suspend fun setEebusEnabledStatusRequest(
    enable: Boolean,
    onSuccess: () -> Unit,
    onError: () -> Unit
) {
    HttpRestApiService.setEebusEnabledStatus(
        enable,
        onSuccess,
        DefaultRepository.createDefaultHttpErrorHandler(onError)
    )
}
