package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.api.model.ApiFacilitiesStorageDefault
import com.elvafen.remotecontrol.model.app.Facility
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The Handler to forward the received {@link com.elvafen.remotecontrol.api.model.ApiFacilitiesStorageDefault} to asynchronously store it in database.
 *
 * @property onError the given error handler
 * @property onSuccess the given success handler
 */
internal class DefaultRepositoryRequestFacilityStorageInnerSuccessHandler(
		private val onError: (HttpError?) -> Any?,
		private val onSuccess: (Facility?) -> Any?
) :
		(ApiFacilitiesStorageDefault) -> Job {

	/**
	 * Store the given facility storage data in database by asynchronously triggering the actual store method.
	 * And passing the given handler to the triggered store are as parameter.
	 *
	 * @param storage the received definite facility storage data
	 * @return the launched store job
	 */
	override fun invoke(storage: ApiFacilitiesStorageDefault): Job =
		PollingBackgroundManager.scope.launch {
			// Launching on the polling manager's scope lets invoke return the Job at once. The
			// store is not tied to the caller's scope, so cancelling the caller does not cancel
			// it. The handlers are passed to the store rather than called here.
			handleFacilityStorage(onError, storage, onSuccess)
		}
}
