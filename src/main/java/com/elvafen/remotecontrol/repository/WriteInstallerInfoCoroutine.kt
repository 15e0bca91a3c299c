/*
 * Sends installer information to the REST service. The handler type ensures a successful write
 * also saves it locally.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.model.app.InstallerInformation
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.writeInstallerInfoCoroutine(info: InstallerInformation, callback: InstallerInfoWriteHandler) {
    HttpRestApiService.writeInstallerInfo(info, callback)
}
