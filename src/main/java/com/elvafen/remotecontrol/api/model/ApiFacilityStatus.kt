/*
 * Groups a facility's online, firmware update and installation statuses, each of which may be
 * null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiFacilityStatus(
    val onlineStatus: ApiOnlineStatus?,
    val firmwareUpdateStatus: ApiFirmwareUpdateStatus?,
    val facilityInstallationStatus: ApiInstallationStatus?
)
