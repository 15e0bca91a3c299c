/*
 * Recovery step that checks whether the gateway's HTTP service is reachable and hands the answer
 * to a ReconnectResultHandler holding the error, holder, failure callback and continuation.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import android.util.Log
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError
import com.elvafen.remotecontrol.utils.LogTags
import kotlinx.coroutines.CoroutineScope

/**
 * The lambdas must be noinline because they are stored in the handler object instead of being
 * called in place; scope only supplies the log tag.
 */
internal suspend inline fun reconnectAndRetry(
    scope: CoroutineScope,
    noinline onFailure: (ConnectGwToNetworkError) -> Any,
    error: ConnectGwToNetworkError,
    holder: NetworkConfigDataHolder,
    noinline continuation: () -> Any
) {
    Log.d(LogTags.getTag(scope), "try to reconnect to gateway access point")
    GatewayConnectionManager.checkGatewayHttpServiceAvailable(
        ReconnectResultHandler(
            onFailure,
            error,
            holder,
            continuation
        )::onReconnectResult
    )
}
