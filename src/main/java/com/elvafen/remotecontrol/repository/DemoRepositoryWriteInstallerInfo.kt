/*
 * Saves installer information through its DAO, then reports success to an optional callback.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.InstallerInformation
import com.elvafen.remotecontrol.api.services.RequestCallback

suspend fun DemoRepository.writeInstallerInfo(
    information: InstallerInformation,
    callback: RequestCallback<Unit, WriteSystemControlError>?) {
    installerInformationDao.save(information)
    // Follows the save; skipped when callback is null.
    callback?.onSuccess(Unit)
}
