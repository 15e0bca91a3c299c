/*
 * Function object that marks the gateway as network-bound only when the status string equals the
 * ONLINE enum name; a null status leaves the flag untouched and nothing here clears it.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

import com.elvafen.android.mobildialog3.model.onboarding.StatusType
import com.elvafen.remotecontrol.api.model.ApiFacilityStatus

internal object FacilityStatusHandler : (ApiFacilityStatus) -> Unit {
    fun handleFacilityStatus(status: ApiFacilityStatus) {
        if (status.onlineStatus?.status == StatusType.Status.ONLINE.name) {
            GatewayConnectionManager.setGatewayNetworkBound(true)
        }
    }

    override fun invoke(status: ApiFacilityStatus) {
        handleFacilityStatus(status)
    }
}
