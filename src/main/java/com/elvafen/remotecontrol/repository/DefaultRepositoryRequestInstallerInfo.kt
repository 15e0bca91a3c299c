package com.elvafen.remotecontrol.repository

import android.util.Log
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.api.model.ApiInstallerInfoResponse
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.InstallerInformation
import com.elvafen.remotecontrol.utils.LogTags
import kotlinx.coroutines.launch

/**
 * The method to request the installer information from backend
 * Then pass the result to the given success listener and store it in database.
 *
 * @param onError the error handler passed to the concrete request to execute on error
 * @param onSuccess the generic success listener, the request handler passes to the concrete request to execute on success
 */
suspend fun Repository.requestInstallerInfoCoroutine(onError: OnErrorListener?, onSuccess: ((InstallerInformation) -> Any?)?) {
	
	// Maps the API response onto a new InstallerInformation. If installerInfo is null, every
	// contact field stays null. The API's name becomes lastName, and the serial falls back to an
	// empty string.
	val innerSuccessHandler: (ApiInstallerInfoResponse) -> Any = { api ->
		
		val information = InstallerInformation()
		
		information.serialNumber = HttpRestApiService.serialNumber ?: ""
		Log.d(LogTags.getTag(information), "store received installer info in database for serial ${information.serialNumber}: $api ")
		information.companyName = api.installerInfo?.companyName
		information.firstName = api.installerInfo?.firstName
		information.lastName = api.installerInfo?.name
		information.phone = api.installerInfo?.phone
		information.mobile = api.installerInfo?.mobile
		information.email = api.installerInfo?.email
		
		PollingBackgroundManager.scope.launch {
			// The insert is launched and not awaited, so onSuccess may run before the row is
			// stored.
			DefaultRepository.installerInformationDao.insert(information)
		}
		onSuccess?.invoke(information) ?: Unit
	}
	// A null onError is still handed to the default error handler.
	HttpRestApiService.requestInstallerInfo(innerSuccessHandler, DefaultRepository.createDefaultHttpErrorHandler(onError))
}
