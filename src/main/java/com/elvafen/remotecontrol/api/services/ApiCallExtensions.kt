package com.elvafen.remotecontrol.api.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This function executes a suspended function in a new coroutine and calls callback functions.
 *
 * @param argument parameter for suspended function
 * @param onSuccess callback function for success; null to drop success
 * @param onFailure callback function for failure; null to drop failure
 * @param callToExecute suspended function to execute
 */
fun <A, S> executeSimpleApiCall( argument: A,
                                 onSuccess: ((S) -> Any?)?,
                                 onFailure: (() -> Any?)?,
                                 callToExecute: suspend (A) -> S ) {
    CoroutineScope( Dispatchers.Main ).launch {
        try {
            val result = callToExecute( argument )
            onSuccess?.invoke( result )
        } catch (e: Exception) {
            onFailure?.invoke()
        }
    }
}
