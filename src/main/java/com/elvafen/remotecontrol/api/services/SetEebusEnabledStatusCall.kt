/*
 * Wraps an enabled flag in an EEBus request body and sends it through the facility interface. The
 * caller receives the Retrofit response.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiSetEebusEnabledRequest
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

internal class SetEebusEnabledStatusCall(
    private val enabled: Boolean,
) {
    suspend operator fun invoke(receiver: FacilityRestInterface): Response<Unit> {
        val request = ApiSetEebusEnabledRequest(enabled)
        return receiver.setEEBusEnabledStatus(request)
    }
}
