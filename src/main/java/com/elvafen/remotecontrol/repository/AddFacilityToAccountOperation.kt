/*
 * Asks the API to add a facility to the account, wrapping failure in the default HTTP error
 * handler.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.Facility

suspend fun DefaultRepository.addFacilityToAccountOperation(facility: Facility, success: () -> Any, failure: () -> Any) {
    HttpRestApiService.addFacilityToAccount(facility, success, createDefaultHttpErrorHandler(failure))
}
