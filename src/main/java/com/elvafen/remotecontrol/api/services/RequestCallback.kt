package com.elvafen.remotecontrol.api.services

/**
 * The outcome of a request: a result or an error. A callback made on another one hands both on
 * to it, so a subclass that overrides a member and calls super keeps the outer caller informed.
 */
open class RequestCallback<T, E>(private val callback: RequestCallback<T, E>? = null) {

    open fun onSuccess(result: T) {
        callback?.onSuccess(result)
    }

    open fun onError(error: E) {
        callback?.onError(error)
    }
}
