/*
 * Reports one device's installation progress keyed by sgtin: process type, HmipInstallationStatus,
 * room index and error code, all nullable.
 */
package com.elvafen.remotecontrol.api.model

import com.elvafen.remotecontrol.model.app.HmipInstallationStatus

data class ApiHmipDeviceInstallationStatus(
    val sgtin: String?,
    val processType: String?,
    val status: HmipInstallationStatus?,
    val roomIndex: Int?,
    val errorCode: String?
)
