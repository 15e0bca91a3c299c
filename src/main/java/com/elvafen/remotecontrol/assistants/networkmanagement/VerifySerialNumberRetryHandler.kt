/*
 * Error callback for the serial-number request. It schedules another verifyGatewaySerialNumber
 * call after two seconds with an incremented retry count, and once the count reaches five it
 * reports HTTP_SERVICE_FAILURE instead.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import android.util.Log
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectToGwApError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class VerifySerialNumberRetryHandler(
    private val retry: Int,
    private val onError: (ConnectToGwApError) -> Unit,
    private val holder: NetworkConfigDataHolder,
    private val onSuccess: () -> Unit,
) :
    () -> Unit {
    override fun invoke() {
        // For example, with retry=4 a retry runs with 5, and the next failure then calls onError.
        if (retry < 5) {
            Log.d(GatewayConnectionManager.logTag, "getSerialNumber request reported error, execute retry #$retry")
            // delay 2 seconds then retry
            CoroutineScope(Dispatchers.Default).launch {
                // This runs in a fresh scope, so cancelling the caller's coroutines does not stop
                // this pending retry.
                delay(2000)
                GatewayConnectionManager.verifyGatewaySerialNumber(
                    holder, onSuccess, onError, retry + 1
                )
            }
        } else {
            Log.d(GatewayConnectionManager.logTag, "getSerialNumber request not successful. max number of retries reached - call error handler")
            onError(ConnectToGwApError.HTTP_SERVICE_FAILURE)
        }
    }
}
