/*
 * Passes an ApiResponse's body to handler and sends a missing response to an optional fallback.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.api.model.ApiResponse

internal class UnwrapApiResponseBodyHandler(
        private val handler: Function1<Any?, Any?>,
        private val fallback: Function1<Any?, Any?>?
) : Function1<ApiResponse<*>?, Any?> {
    /**
     * A present response always reaches handler, even when its body is null.
     */
    override operator fun invoke(response: ApiResponse<*>?): Any? =
            if (response != null) handler(response.body)
            else fallback?.invoke(null)
}
