package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.enums.WriteSystemControlError

/**
 * Joins several requests into one outcome for [callback]: [progress] is the number of requests
 * that must succeed; once that many have (also when it is set after they did, or set to 0), the
 * callback gets one success. The first error is handed on at once and ends the wait.
 */
class ProgressRequestCallback(
    private val callback: RequestCallback<Unit, WriteSystemControlError>
) : RequestCallback<Unit, WriteSystemControlError>() {

    private var succeeded = 0
    private var done = false

    /** The number of requests to wait for; negative while not yet known. */
    var progress: Int = -1
        set(value) {
            field = value
            finishIfComplete()
        }

    @Synchronized
    override fun onSuccess(result: Unit) {
        succeeded++
        finishIfComplete()
    }

    @Synchronized
    override fun onError(error: WriteSystemControlError) {
        if (done) return
        done = true
        callback.onError(error)
    }

    @Synchronized
    private fun finishIfComplete() {
        if (!done && progress >= 0 && succeeded >= progress) {
            done = true
            callback.onSuccess(Unit)
        }
    }
}
