/*
 * Runs a background loop on the default dispatcher that asks the repository for available live
 * data points, then waits three seconds, until it is stopped. start launches the loop only when no
 * job is held, so repeated calls keep a single loop. stop cancels and clears the job, so a later
 * start builds a new one.
 */
package com.elvafen.remotecontrol.api.services

import android.util.Log
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.utils.LogTags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ReportPolling {
    private val tag = LogTags.getTag(this)
    private var pollingJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.Default)

    private fun createPollingJob(): Job {
        return scope.launch {
            while (true) {
                Log.d(tag, "execute requests for report polling")
                BaseApplication.repository.requestAvailableLiveDataPoints()
                // Cancellation requested by stop takes effect at this suspension point at the
                // latest.
                delay(3_000)
            }
        }
    }

    fun start() {
        if (pollingJob == null) {
            pollingJob = createPollingJob()
        }
        Log.d(tag, "started report polling job")
    }

    fun stop() {
        pollingJob?.cancel("report polling stopped")
        pollingJob = null
        Log.d(tag, "stopped report polling job")
    }
}
