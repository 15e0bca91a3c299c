/*
 * Wraps a success callback so it re-requests the available facilities, then runs and returns the
 * wrapped callback.
 */
package com.elvafen.remotecontrol.repository

class DeleteFacilityInnerSuccessHandler(private val callback: () -> Any) : () -> Any {
    override fun invoke(): Any {
        DefaultRepository.requestAvailableFacilities()
        return callback.invoke()
    }
}
