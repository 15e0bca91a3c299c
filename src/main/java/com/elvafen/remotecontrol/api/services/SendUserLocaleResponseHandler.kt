/*
 * Receives a successful locale update response and ignores it.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

internal object SendUserLocaleResponseHandler: (Response<Unit>) -> Unit {
    override fun invoke(response: Response<Unit>) {
    }
}
