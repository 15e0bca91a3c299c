/*
 * Debug-logs that the backend status request failed, returning Log.d's result.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import android.util.Log

internal object RequestFailureLogger : () -> Any {
    override fun invoke(): Any {
        return Log.d(GatewayConnectionManager.logTag, "could not request status at backend")
    }
}
