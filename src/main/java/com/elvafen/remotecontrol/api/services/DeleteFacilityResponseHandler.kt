/*
 * Returns the value of n, whatever the uninstall response contains.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

internal class DeleteFacilityResponseHandler<T>(private val n: () -> T) : (Response<Unit>) -> T {
    override fun invoke(it: Response<Unit>): T {
        return n()
    }
}
