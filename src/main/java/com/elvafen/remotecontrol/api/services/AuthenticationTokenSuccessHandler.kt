/*
 * Passes the response's auth token to onSuccess, or calls onError with null when there is no
 * token.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.api.model.ApiTokenResponse

internal class AuthenticationTokenSuccessHandler(
    private val onSuccess: (String) -> Unit,
    private val onError: (HttpError?) -> Any?,
) : (ApiTokenResponse?) -> Any? {

    override fun invoke(response: ApiTokenResponse?): Any? {
        // onSuccess returns Unit, which is never null, so onError runs only when the response or
        // its authToken is null.
        return response?.authToken?.let { onSuccess(it) } ?: onError(null)
    }
}
