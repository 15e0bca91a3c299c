/*
 * Passes the installer record stored under the selected facility's serial number to onSuccess. An
 * empty InstallerInformation is passed when none is stored, and nothing happens without a
 * selection.
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.model.app.InstallerInformation

suspend fun DemoRepository.requestInstallerInfo(
    onSuccess: ((InstallerInformation) -> Any?)?
) {
    facilityDao.loadSelectedFacility()?.let { selectedFacility ->
        onSuccess?.invoke(
            installerInformationDao.getInstallerInformation(selectedFacility.serialNumber) ?: InstallerInformation()
        )
    }
}
