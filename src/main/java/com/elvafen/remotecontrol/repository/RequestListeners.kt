package com.elvafen.remotecontrol.repository

/** Told that a request failed; the error itself is not handed on. */
typealias OnErrorListener = () -> Any

/** Told that a request succeeded, without a result. */
typealias OnSuccessListener = () -> Unit

/** Given the result of a request that succeeded. */
typealias GenericOnSuccessListener<T> = (T) -> Any
