/*
 * Ignores the postpone-migration response and runs the optional callback, yielding null when there
 * is no callback.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

class PostponeMigrationResponseHandler(val n : (() -> Any?)?) : (Response<Unit>) -> Any? {

    override fun invoke(it: Response<Unit>): Any? {
        return n?.invoke()
    }
}
