/*
 * Turns a no-argument callback into a Retrofit response consumer that runs onDeleted for any
 * status.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

internal class DeletePushTokenHandler(private val onDeleted: () -> Unit) : Function1<Response<Unit>, Unit> {
    override operator fun invoke(response: Response<Unit>) = onDeleted()
}
