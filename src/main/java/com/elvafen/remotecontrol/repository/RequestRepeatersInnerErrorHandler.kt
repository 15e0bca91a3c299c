package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.model.app.HmipDevice
import kotlinx.coroutines.Job

internal class RequestRepeatersInnerErrorHandler(private val onPending: (() -> Any?)?, private val onResult: (List<HmipDevice>) -> Job?): (HttpError?) -> Any? {

    /**
     * A null error also falls to the else branch and yields an empty list, and a null onPending
     * makes the pending cases do nothing.
     */
    override fun invoke(httpError: HttpError?): Any? {
        // A pending update or an offline facility is reported as pending; any other error yields no repeaters
        return when (httpError?.reason) {
            "UPDATE_PENDING" -> onPending?.invoke()
            "FACILITY_NOT_ONLINE" -> onPending?.invoke()
            else -> {
                onResult.invoke(listOf())
            }
        }
    }
}
