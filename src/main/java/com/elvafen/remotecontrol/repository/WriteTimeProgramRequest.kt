/*
 * Sends the module's time programs to the server, passing the success callback through unchanged
 * and wrapping the error callback in the repository's default HTTP error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.FacilityModule
import kotlinx.coroutines.Job

internal suspend fun writeTimeProgramRequest(
    module: FacilityModule,
    successHandler: () -> Job,
    errorHandler: () -> Unit,
) {
    HttpRestApiService.writeTimePrograms(
        module = module,
        onSuccess = successHandler,
        onError = DefaultRepository.createDefaultHttpErrorHandler(errorHandler)
    )
}
