/*
 * Forwards a facility's system controller time write straight to the REST service with the
 * caller's handler, which may be null; nothing local is changed.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.Facility

suspend fun writeSystemControllerTimeCoroutine(
    facility: Facility,
    handler: RequestCallback<Unit, WriteSystemControlError>?
) {
    HttpRestApiService.writeSystemControllerTime(facility, handler)
}
