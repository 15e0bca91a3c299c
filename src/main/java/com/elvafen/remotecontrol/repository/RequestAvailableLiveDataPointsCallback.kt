/*
 * Adapts a plain function callback to the suspending spine live data store by launching the write
 * in a new IO coroutine scope.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.model.app.report.ReportItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RequestAvailableLiveDataPointsCallback : (List<ReportItem>) -> Unit {
    override fun invoke(items: List<ReportItem>) {
        CoroutineScope(Dispatchers.IO).launch {
            requestSpineLiveDataItems(items)
        }
    }
}
