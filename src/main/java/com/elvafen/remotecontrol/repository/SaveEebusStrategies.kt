/*
 * Saves the hot-water and heating EEBUS strategy offsets as two concurrent requests in the polling
 * background scope, then reports one combined result once both have finished: onSuccess only if no
 * error handler fired, otherwise onError.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffsets
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.utils.AnalyticsTracker
import kotlinx.coroutines.async

internal suspend fun saveEebusStrategiesRequest(
    onSuccess: () -> Unit,
    onError: () -> Unit,
    hotwaterOffsets: ApiEMStrategyWithOffsets?,
    heatingOffsets: ApiEMStrategyWithOffsets?
) {
    var errorCounter = 0

    // Both error handlers share this counter, so any failed request turns the final result into
    // onError.
    val errorCallback: () -> Unit = { errorCounter++ }

    AnalyticsTracker.trackEvent("change_eebus_dhw_mode", null)
    AnalyticsTracker.trackEvent("change_eebus_heating_mode", null)

    val hotwater = PollingBackgroundManager.scope.async {
        // A null offsets value skips its request and counts as no error, so with both null
        // onSuccess is called.
        hotwaterOffsets?.let {
            HttpRestApiService.saveEebusHotwaterStrategy(
                hotwaterOffsets,
                DefaultRepository.createDefaultHttpErrorHandler(errorCallback)
            )
        }
    }
    val heating = PollingBackgroundManager.scope.async {
        heatingOffsets?.let {
            HttpRestApiService.saveEebusHeatingStrategy(
                heatingOffsets,
                DefaultRepository.createDefaultHttpErrorHandler(errorCallback)
            )
        }
    }

    hotwater.await()
    heating.await()

    if (errorCounter == 0) onSuccess() else onError()
}
