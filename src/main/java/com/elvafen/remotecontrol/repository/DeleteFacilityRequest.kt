/*
 * Deletes the facility via the API, and failure goes through the default HTTP error handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService

suspend fun DefaultRepository.deleteFacilityRequest(success: () -> Any, failure: () -> Any) {
    HttpRestApiService.deleteFacility(success, createDefaultHttpErrorHandler(failure))
}
