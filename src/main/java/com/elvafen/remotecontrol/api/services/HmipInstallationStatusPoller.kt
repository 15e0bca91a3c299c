package com.elvafen.remotecontrol.api.services

import com.elvafen.remotecontrol.model.app.HmipInstallationStatus
import kotlinx.coroutines.delay

/** Polls the installation status once a second for as long as it is pending. */
internal class HmipInstallationStatusPoller {
    /**
     * Returns the first status that is not pending, or null once the status can no longer be read.
     */
    suspend operator fun invoke(): HmipInstallationStatus? {
        var result: HmipInstallationStatus?
        do {
            // Any null link, including an unset facilityRestInterface, gives null and ends the
            // loop.
            result = HttpRestApiService.facilityRestInterface?.getInstallationStatus()?.body()?.body?.lastProcess?.status
            if (result == HmipInstallationStatus.PENDING) {
                delay(1_000)
            }
        } while (result == HmipInstallationStatus.PENDING)
        return result
    }
}
