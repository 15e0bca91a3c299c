/*
 * Polls the gateway's connection status for up to 30 seconds and continues with closing the access
 * point once WLAN and backend are both connected. Each round reads the shared
 * connectionStatusLiveData; if not connected yet, it requests a fresh status that is posted into
 * that same LiveData. On timeout, the last status becomes an error that is reported directly or
 * after a reconnect attempt.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import android.util.Log
import com.google.gson.Gson
import com.elvafen.android.mobildialog3.model.onboarding.GatewayConnectionStatus
import com.elvafen.remotecontrol.assistants.networkmanagement.errors.ConnectGwToNetworkError
import com.elvafen.remotecontrol.repository.GatewayRepository
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal suspend inline fun startPollingForConnectionStatus(
    holder: NetworkConfigDataHolder,
    noinline onSuccess: () -> Any,
    noinline onFailure: (ConnectGwToNetworkError) -> Any
) {
    try {
        withTimeout(30_000) {
            while (true) {
                // postValue delivers asynchronously, so this read may see the status from an
                // earlier round.
                val statusDto = GatewayConnectionManager.connectionStatusLiveData.value
                if (statusDto?.wlanConnection == true && statusDto.backendConnection) {
                    GatewayConnectionManager.unregisterScanReceiver()
                    GatewayConnectionManager.requestCloseAccessPoint(holder, onSuccess, onFailure)
                    // Leaves the loop normally, so no timeout handling runs.
                    return@withTimeout
                } else {
                    GatewayRepository.requestConnectionStatus({ status: GatewayConnectionStatus ->
                        GatewayConnectionManager.connectionStatusLiveData.postValue(status)
                    })
                    // At 500 ms per round, the 30 s window allows about 60 status requests.
                    delay(500L)
                }
            }
        }
    } catch (ex: TimeoutCancellationException) {
        Log.d(GatewayConnectionManager.logTag, "gateway connection polling: timeout reached")

        val statusDto = GatewayConnectionManager.connectionStatusLiveData.value
        // Checks run in order: no status, then no WLAN, then no backend; UNKNOWN is reached only
        // if both flags were true when the timeout hit.
        val error = when {
            statusDto == null -> {
                Log.d(GatewayConnectionManager.logTag, Gson().toJson(statusDto))
                ConnectGwToNetworkError.GW_COMMUNICATION_ERROR
            }
            !statusDto.wlanConnection -> {
                Log.d(
                    GatewayConnectionManager.logTag,
                    "gateway connection status: ${Gson().toJson(statusDto)}"
                )
                ConnectGwToNetworkError.TIMEOUT_GW_NOT_CONNECTED_TO_NETWORK
            }
            !statusDto.backendConnection -> {
                Log.d(GatewayConnectionManager.logTag, "gateway connection status: ${Gson().toJson(statusDto)}")
                ConnectGwToNetworkError.TIMEOUT_GW_NOT_CONNECTED_TO_BROKER
            }
            else -> ConnectGwToNetworkError.UNKNOWN
        }

        GatewayConnectionManager.checkGatewayHttpServiceAvailable { isAvailable ->
            when {
                // Reconnecting passes a continuation that restarts polling with a new 30 s window.
                !isAvailable -> GatewayConnectionManager.reconnectAndRetry(
                    holder,
                    {
                        // try the same step again
                        GatewayConnectionManager.startPollingForGatewayConnectionStatus(
                            holder,
                            onSuccess,
                            onFailure,
                        )
                    },
                    onFailure,
                    error
                )
                else -> onFailure(error)
            }
        }
    }
}
