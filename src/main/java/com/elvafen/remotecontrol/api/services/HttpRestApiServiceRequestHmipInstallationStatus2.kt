/*
 * Routes an installation-status payload to one of two caller callbacks. The last process's status
 * and room index go to onStatus; otherwise onEmpty runs. The value of whichever callback ran last
 * is returned.
 */
package com.elvafen.remotecontrol.api.services

import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.remotecontrol.api.model.ApiHmipDeviceProcessTokenResponse
import com.elvafen.remotecontrol.model.app.HmipInstallationStatus

private class HttpRestApiServiceRequestHmipInstallationStatus2(
    val onEmpty: (err: HttpError?) -> Any?,
    val onStatus: (status: HmipInstallationStatus, roomIndex: Int?) -> Any?
) : (ApiHmipDeviceProcessTokenResponse) -> Any? {
    // Falls back to onEmpty when there is no status or onStatus yields null
    override fun invoke(apiStatus: ApiHmipDeviceProcessTokenResponse) = apiStatus.lastProcess?.status
        ?.let { status ->
            onStatus(status, apiStatus.lastProcess.roomIndex)
        } ?: Unit.let {
        // onEmpty is always passed null here, never an HttpError. This covers a missing
        // lastProcess, a missing status, or a null from onStatus.
        onEmpty(null)
    }
}
