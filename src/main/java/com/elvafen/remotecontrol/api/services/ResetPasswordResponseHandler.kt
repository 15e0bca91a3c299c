/*
 * Calls the optional handler and returns its result, or null if there is none.
 */
package com.elvafen.remotecontrol.api.services

import retrofit2.Response

private fun resetPasswordResponseHandler(response: Response<Unit>, handler: (() -> Any?)?): Any? {
    return handler?.let { it() }
}
