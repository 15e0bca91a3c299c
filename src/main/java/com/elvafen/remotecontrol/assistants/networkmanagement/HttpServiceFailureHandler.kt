/*
 * Callback that reports HTTP_SERVICE_FAILURE to the wrapped onFailure and returns whatever that
 * callback returns.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectToGwApError

internal class HttpServiceFailureHandler(private val onFailure: (ConnectToGwApError) -> Any) :
    () -> Any {
    override fun invoke(): Any {
        return onFailure(ConnectToGwApError.HTTP_SERVICE_FAILURE)
    }
}
