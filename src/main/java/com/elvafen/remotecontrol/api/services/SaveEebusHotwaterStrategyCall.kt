/*
 * Sends a hot-water strategy through the facility interface and returns the raw Retrofit response
 * unchanged. It builds the same strategy-only body as the heating call, but it posts that body to
 * a different endpoint.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffset
import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffsets
import com.elvafen.remotecontrol.api.services.retrofit.FacilityRestInterface
import retrofit2.Response

internal class SaveEebusHotwaterStrategyCall(
    private val offsets: ApiEMStrategyWithOffsets,
) {
    /**
     * The offsets from the constructor are dropped, and a null offset goes in their place.
     */
    suspend operator fun invoke(receiver: FacilityRestInterface): Response<Unit> {
        // Only the strategy is sent; the offset is left unset
        val offset = ApiEMStrategyWithOffset(
            offsets.strategy,
            null,
        )

        return receiver.setHotwaterStrategy(offset)
    }
}
