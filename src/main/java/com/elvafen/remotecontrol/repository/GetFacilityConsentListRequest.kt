/*
 * Loads the facility consent list over REST; both callbacks may return any value, and failures
 * reach onError through the default HTTP error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.model.FacilityConsent
import com.elvafen.remotecontrol.api.services.HttpRestApiService

suspend fun getFacilityConsentListRequest(
    onSuccess: (List<FacilityConsent>) -> Any?,
    onError: (() -> Any?)
) {
    HttpRestApiService.getFacilityConsentList(
        onSuccess,
        DefaultRepository.createDefaultHttpErrorHandler(onError)
    )
}
