package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.enums.WriteSystemControlError

/**
 * Collects the answers of a batch of requests that each report to this callback, and hands one
 * result on to [callback]: once complete has named how many requests were sent and that many
 * have answered, the first error if any of them failed, else a success. A batch of none succeeds
 * as soon as complete(0) is called.
 */
class CountingCallback(private val callback: RequestCallback<Unit, WriteSystemControlError>) : RequestCallback<Unit, WriteSystemControlError>() {

    private var answers = 0
    private var expected: Int? = null
    private var error: WriteSystemControlError? = null
    private var reported = false

    @Synchronized
    override fun onSuccess(result: Unit) {
        answers++
        reportIfDone()
    }

    @Synchronized
    override fun onError(error: WriteSystemControlError) {
        answers++
        if (this.error == null) this.error = error
        reportIfDone()
    }

    @Synchronized
    fun complete(count: Int) {
        expected = count
        reportIfDone()
    }

    private fun reportIfDone() {
        val count = expected ?: return
        if (reported || answers < count) return
        reported = true
        val firstError = error
        if (firstError != null) callback.onError(firstError) else callback.onSuccess(Unit)
    }
}
