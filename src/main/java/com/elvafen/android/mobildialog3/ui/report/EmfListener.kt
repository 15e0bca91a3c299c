package com.elvafen.android.mobildialog3.ui.report

/**
 * Told by [EmfManager] when new report data has been taken over and the chart has to be redrawn.
 */
interface EmfListener {
    fun onRefresh()
}
