/*
 * Checks whether a username is available and returns the bodiless Retrofit response for callers to
 * interpret.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.services.retrofit.GeneralRestInterface
import retrofit2.Response

suspend fun usernameAvailabilityRequest(gri: GeneralRestInterface, username: String): Response<Unit> {
    return gri.checkUsernameAvailability(username)
}
