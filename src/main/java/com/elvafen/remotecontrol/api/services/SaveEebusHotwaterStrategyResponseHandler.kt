/*
 * Handles a hot-water strategy save response by ignoring it, so invoking it has no effect.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

internal object SaveEebusHotwaterStrategyResponseHandler: (Response<Unit>) -> Unit {
    override fun invoke(response: Response<Unit>) {
    }
}
