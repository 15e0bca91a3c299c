/*
 * Discards the registration response and returns the result of the no-argument callback.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

class RegisterAccountResponseHandler(val n: () -> Any?) : (Response<Unit>) -> Any? {

    override fun invoke(it: Response<Unit>): Any? {
        return n()
    }
}
