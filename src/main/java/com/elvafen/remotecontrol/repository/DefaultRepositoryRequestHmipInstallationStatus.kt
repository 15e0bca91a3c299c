/*
 * Requests the HMIP installation status from the REST service and passes the received status and
 * integer straight to onStatus.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.HmipInstallationStatus

/**
 * onError is not given to the request directly; it is first wrapped by
 * DefaultRepository.createDefaultHttpErrorHandler.
 */
suspend fun Repository.requestHmipInstallationStatusCoroutine(onStatus: (HmipInstallationStatus, Int) -> Any, onError: OnErrorListener) =
	HttpRestApiService.requestHmipInstallationStatus(onStatus, DefaultRepository.createDefaultHttpErrorHandler(onError))
